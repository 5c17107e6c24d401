package com.SoldeBex.Map;

import java.util.HashMap;

/// \brief Map from one integer to another, e.g. a record ID to its table row
public class HashMap_Integer extends HashMap<Integer, Integer>
{
}

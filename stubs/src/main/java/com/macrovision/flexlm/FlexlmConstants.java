// Stands in for the licence client library, which is not available: its constants interface.
package com.macrovision.flexlm;

/// \brief Constants of the licence client; the callers name none of them
public interface FlexlmConstants
{
}

package com.SoldeBex.Data.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;

class SyntheticCreatorTest
{
    @Test
    void geometryHasOneRowPerShotAndReceiver() throws Exception
    {
        // The parameter names are hidden strings, so every count reads the one value put here
        ParameterTree parameters = new ParameterTree();
        parameters.int_put(null, 12);
        SyntheticCreator creator = new SyntheticCreator();
        creator.createGeometry(parameters);
        assertEquals(12, creator.shotCount());
        assertEquals(12, creator.getShotTable().row_count());
        assertEquals(12, creator.getReceiverTable().row_count());
    }

    @Test
    void moreReceiversPerShotThanReceiversTakesEachReceiverOnce() throws Exception
    {
        // The counts read one value, so the receivers per shot are set past the receivers after the geometry is made
        ParameterTree parameters = new ParameterTree();
        parameters.int_put(null, 12);
        SyntheticCreator creator = new SyntheticCreator();
        creator.createGeometry(parameters);
        creator.receiversPerShot = 20;
        int[] ids = creator.findReceivers(creator.getShotTable().getInt(0, 0));
        assertEquals(12, ids.length);
        for (int i = 0; i < ids.length; i++)
            assertEquals(1000 + i, ids[i]);
    }
}

package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class PointTable 
{
    int pointCount = 0;
    double[] coordX = null;
    double[] coordY = null;
    double[] coordZ = null;
    float[] intensities = null;
    boolean[] flags = null;
    int[] indices = null;
    float[][] valuesA = null;
    float[][] valuesB = null;
    float[][] valuesC = null;
    float[][] valuesD = null;
    public float[][] valuesE = null;
    public float[][] valuesF = null;

    float[] ranges = null;
    float[] scales = null;

    int maxOrder = 0;
    transient int[] inverseIndex = null; // Maps an index id to its position in the point arrays; rebuilt lazily when null.

    public PointTable()
    {
    }
    public PointTable(int numPoints)
    {
        allocate(numPoints);
    }

    public int getMaxOrder()
    {
        return maxOrder;
    }
    public float[][] getValuesA()
    {
        return valuesA;
    }
    public float[][] getValuesB()
    {
        return valuesB;
    }
    public float[] getIntensities()
    {
        return intensities;
    }
    public float[] getRanges()
    {
        return ranges;
    }
    public float[] getScales()
    {
        return scales;
    }
    public double[] getCoordX() {return coordX;}
    public double[] getCoordY() {return coordY;}
    public boolean[] getFlags() {return flags;}
    public int[] getIndices() { return indices; }

    final void allocate(int numPoints)
    {
            pointCount = numPoints;
            coordX = new double[numPoints];
            coordY = new double[numPoints];
            coordZ = new double[numPoints];
            intensities = new float[numPoints];
            indices = new int[numPoints];
            flags = new boolean[numPoints];
            inverseIndex = null;
            ranges = new float[numPoints];
            scales = new float[numPoints];
    }

    @SuppressWarnings("LeakingThisInConstructor")
    public PointTable(Table_Abstract table) throws Exception
    {
        try
        {    
            int indexCol, coordXCol, coordYCol, coordZCol;
            int flagCol;
            int intensityCol, rangeCol, scaleCol;
            indexCol = table.column_indexOfColumn(table.name() + messages[29]);
            coordYCol = table.column_indexOfColumn(messages[10]);
            coordXCol = table.column_indexOfColumn(messages[2]);
            coordZCol = table.column_indexOfColumn(messages[1]);
            flagCol = -1;
            if (table.column_exists(messages[16]))
            {
                flagCol = table.column_indexOfColumn(messages[11]);
            }
            intensityCol = -1;
            if (table.column_exists(messages[24]))
            {
                intensityCol = table.column_indexOfColumn(messages[5]);
            }
            rangeCol = -1;
            if (table.column_exists(messages[19]))
            {
                rangeCol = table.column_indexOfColumn(messages[18]);
            }
            scaleCol = -1;
            if (table.column_exists(messages[21]))
            {
                scaleCol = table.column_indexOfColumn(messages[15]);
            }
            int nPoints = table.row_count();
            allocate(nPoints);
            for (int i = 0; i < nPoints; i++)
            {
                int ptIndex = table.getInt(i, indexCol);

                double x, y, z;
                x = table.getDouble(i, coordXCol);
                y = table.getDouble(i, coordYCol);
                z = table.getDouble(i, coordZCol);

                float intensity = 0;
                float range = 0;
                float scale = 0;
                boolean flag = false;
                if (intensityCol >= 0)
                {
                    intensity = table.getFloat(i, intensityCol);
                }
                if (flagCol >= 0)
                {
                    flag = table.getBool(i, flagCol);
                }
                if (rangeCol >= 0)
                {
                    range = table.getFloat(i, rangeCol);
                }
                if (scaleCol >= 0)
                {
                    scale = table.getFloat(i, scaleCol);
                }
                coordX[i] = x;
                coordY[i] = y;
                coordZ[i] = z;
                intensities[i] = intensity;
                ranges[i] = range;
                scales[i] = scale;
                flags[i] = flag;
                indices[i] = ptIndex;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public int getInverseIndex(int indexId)
    {
        if (inverseIndex == null)
        {
            int maxID = 0;
            for (int i = 0; i < pointCount; i++)
            {
                int thisID = indices[i];
                if (thisID >= maxID)
                {
                    maxID = thisID;
                }
            }
            maxID++;
            inverseIndex = new int[maxID];
            for (int i = 0; i < maxID; i++)
            {
                inverseIndex[i] = -1;
            }
            for (int i = 0; i < pointCount; i++)
            {
                int thisID = indices[i];
                inverseIndex[thisID] = i;
            }
        }
        if ((indexId < 0) | (indexId >= inverseIndex.length))
        {
            return -1;
        }
        return inverseIndex[indexId];
    }

    public double getCoordXAt(int index)
    {
        return coordX[index];
    }
    public void setCoordXAt(int index, double val)
    {
        coordX[index] = val;
    }

    public double getCoordYAt(int index)
    {
        return coordY[index];
    }
    public void setCoordYAt(int index, double val)
    {
        coordY[index] = val;
    }

    public double getCoordZAt(int index)
    {
        return coordZ[index];
    }
    public void setCoordZAt(int index, double val)
    {
        coordZ[index] = val;
    }

    public float getIntensityAt(int index)
    {
        return intensities[index];
    }
    public void setIntensityAt(int index, float val)
    {
        intensities[index] = val;
    }

    public float getScaleAt(int index)
    {
        return scales[index];
    }
    public void setScaleAt(int index, float val)
    {
        scales[index] = val;
    }

    public float getRangeAt(int index)
    {
        return ranges[index];
    }
    public void setRangeAt(int index, float val)
    {
        ranges[index] = val;
    }

    public int getIndexAt(int index)
    {
        return indices[index];
    }
    public void setIndexAt(int index, int val)
    {
        indices[index] = val;
    }

    public boolean getFlagAt(int index)
    {
        return flags[index];
    }
    public void setFlagAt(int index, boolean val)
    {
        flags[index] = val;
    }

    public int getPointCount()
    {
        return pointCount;
    }

    public float getValueAAt(int index, int orderIndex)
    {
        return valuesA[index][orderIndex];
    }
    public void setValueAAt(int index, int orderIndex, float val)
    {
        valuesA[index][orderIndex] = val;
    }

    public float getValueBAt(int index, int orderIndex)
    {
        return valuesB[index][orderIndex];
    }
    public void setValueBAt(int index, int orderIndex, float val)
    {
        valuesB[index][orderIndex] = val;
    }

    public float evaluate(int index, int orderNo, double azi, boolean secondOrder, boolean modulateAzi)
    {
        if (secondOrder)
        {
            float a = valuesB[index][orderNo];
            float b = valuesC[index][orderNo];
            float c = valuesD[index][orderNo];
            double i = c * Math.cos(2.0 * (azi - b));
            return a + (float) i;
        }
        else
        {
            return valuesB[index][orderNo];
        }
    }

    public void loadRows(int maxOrder, int[] rows, float[][] valuesA, float[][] valuesB, float[][] valuesC, float[][] valuesD, float[][] valuesE, float[][] valuesF) throws Exception
    {
        try
        {
            if (null == rows)
            {
                throw new Exception(messages[20]);
            }
            else if (null == valuesA)
            {
                throw new Exception(messages[9]);
            }
            else if (null == valuesB)
            {
                throw new Exception(messages[30]);
            }
            else if (null == valuesC)
            {
                throw new Exception(messages[23]);
            }
            else if (null == valuesD)
            {
                throw new Exception(messages[3]);
            }
            else if (null == valuesE)
            {
                throw new Exception(messages[28]);
            }
            else if (null == valuesF)
            {
                throw new Exception(messages[7]);
            }
            int nRows = rows.length;
            if (nRows != pointCount)
            {
                throw new Exception(messages[25] + Integer.toString(pointCount) + messages[26] + Integer.toString(nRows));
            }
            if (this.maxOrder != maxOrder || this.valuesA == null)
            {
                this.maxOrder = maxOrder;
                this.valuesA = new float[pointCount][this.maxOrder + 1];
                this.valuesB = new float[pointCount][this.maxOrder + 1];
                this.valuesC = new float[pointCount][this.maxOrder + 1];
                this.valuesD = new float[pointCount][this.maxOrder + 1];
                this.valuesE = new float[pointCount][this.maxOrder + 1];
                this.valuesF = new float[pointCount][this.maxOrder + 1];
            }
            for (int row = 0; row < nRows; row++)
            {
                int indexID = rows[row];
                int rememberedIndex = getInverseIndex(indexID);
                if (rememberedIndex < 0)
                {
                    throw new Exception(messages[14] + Integer.toString(indexID));
                }
                for (int i = 0; (i <= maxOrder); i++)
                {
                    float a, b, c, d, e, f;
                    a = valuesA[row][i];
                    b = valuesB[row][i];
                    c = valuesC[row][i];
                    d = valuesD[row][i];
                    e = valuesE[row][i];
                    f = valuesF[row][i];
                    this.valuesA[rememberedIndex][i] = a;
                    this.valuesB[rememberedIndex][i] = b;
                    this.valuesC[rememberedIndex][i] = c;
                    this.valuesD[rememberedIndex][i] = d;
                    this.valuesE[rememberedIndex][i] = e;
                    this.valuesF[rememberedIndex][i] = f;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void sampleValuesB(int maxOrder, int[] indices, float[][] coeffVals, double[] x, double[] y) throws Exception
    {
        int nIndices = indices.length;
        if (nIndices != pointCount)
        {
            throw new Exception(messages[0] + Integer.toString(nIndices) + messages[22] + Integer.toString(pointCount));
        }
        if (this.maxOrder != maxOrder)
        {
            throw new Exception(messages[17]);
        }
        for (int row = 0; row < nIndices; row++)
        {
            int indexId = indices[row];
            int rememberedIndex = getInverseIndex(indexId);
            if (rememberedIndex < 0)
            {
                throw new Exception(messages[13] + Integer.toString(indexId));
            }
            if ((x[row] != coordX[rememberedIndex]) || (y[row] != coordY[rememberedIndex]))
            {
                throw new Exception(messages[8]);
            }
            for (int i = 0; (i <= maxOrder); i++)
            {
                float v = valuesB[rememberedIndex][i];
                coeffVals[row][i] = v;
            }
        }
    }

    // Copies the valuesA rows of the given index ids into coeffVals
    public void sampleValuesA(int maxOrder, int[] indices, float[][] coeffVals, double[] x, double[] y) throws Exception
    {
        int nIndices = indices.length;
        if (nIndices != pointCount)
        {
            throw new Exception(messages[4] + Integer.toString(nIndices) + messages[27] + Integer.toString(pointCount));
        }
        if (this.maxOrder != maxOrder)
        {
            throw new Exception(messages[12]);
        }
        for (int row = 0; row < nIndices; row++)
        {
            int indexId = indices[row];
            int rememberedIndex = getInverseIndex(indexId);
            if (rememberedIndex < 0)
            {
                throw new Exception(messages[14] + Integer.toString(indexId));
            }
            if ((x[row] != coordX[rememberedIndex]) || (y[row] != coordY[rememberedIndex]))
            {
                throw new Exception(messages[6]);
            }
            for (int i = 0; (i <= maxOrder); i++)
            {
                float v = valuesA[rememberedIndex][i];
                coeffVals[row][i] = v;
            }
        }
    }

    public void addToValuesBColumn(int column, double valueToAdd) throws Exception
    {
        try
        {
            int nValues = pointCount;
            for (int i = 0; (i < nValues); i++)
            {
                valuesB[i][column] = valuesB[i][column] + (float) valueToAdd;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public boolean enforceIncreasing() throws Exception
    {
        try
        {
            boolean valueIncreased = false;
            for (int coeffRow = 0; coeffRow < pointCount; coeffRow++)
            {
                for (int n = 2; (n <= maxOrder); n++)
                {
                    double ncur, nprior;
                    nprior = valuesB[coeffRow][n - 1];
                    ncur = valuesB[coeffRow][n];
                    double f = nprior + 1.0;
                    int compRes = (ncur < f) ? - 1 : ((ncur == f) ? 0 : 1);
                    if (compRes < 0)
                    {
                        valuesB[coeffRow][n] = valuesB[coeffRow][n - 1] + 1.0f;
                        valueIncreased = true;
                    }
                }
            }
            return valueIncreased;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void clearValuesF() throws Exception
    {
        try
        {
            for (int n = 0; (n <= maxOrder); n++)
            {
                for (int coeffRow = 0; (coeffRow < pointCount); coeffRow++)
                {
                    valuesF[coeffRow][n] = 0;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void clearValuesE() throws Exception
    {
        try
        {
            for (int n = 0; (n <= maxOrder); n++)
            {
                for (int coeffRow = 0; (coeffRow < pointCount); coeffRow++)
                {
                    valuesE[coeffRow][n] = 0;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    private static final String[] messages;

    // Decodes the packed message table: each part is length-prefixed and XOR-masked
    static
    {
        String[] decoded = new String[31];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u001f';
        int pos = -1;
        int salt = 16;
        boolean secondPart = false;
        while (true)
        {
            pos++;
            if (pos + partLength > packedLength) break;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int mask;
                switch (k % 7)
                {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    case 5:
                        mask = 60;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (salt ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength)
            {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0002';
            pos = -1;
            salt = 21;
            secondPart = true;
        }
        messages = decoded;
    }
}

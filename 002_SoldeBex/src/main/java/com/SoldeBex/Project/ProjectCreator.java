package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator
{
    public boolean valid()
    {
        return ready;
    }

    public ArrayList<String> errorReasons()
    {
        return errorMessages;
    }

    public Table_Abstract shotTable()
    {
        return shotRecords;
    }

    public TableParser shotParser()
    {
        return shotParser;
    }

    public Table_Abstract receiverTable()
    {
        return receiverRecords;
    }

    public TableParser receiverParser()
    {
        return receiverParser;
    }

    public ProjectCreator(Logger myLogger, String basePath, String projectName, String projectSource, boolean compressed, float windowLength, int bufferSize, float samplingRate, EnsembleHeaderDictionary headerDictionary, boolean useFinescaleBins, boolean indexTextGeometry, boolean marineShotProfiles, float interpolationSpacing) throws Exception
    {
        try
        {
            interpolationOutputSpacing = interpolationSpacing;
            interpolationOutputSpacing = Math.max(2f, interpolationOutputSpacing);

            logger = myLogger;
            ready = false;
            basePath_ = basePath;
            projectName_ = projectName;
            fileName_ = projectName_ + strings[84];
            source_ = Tools_Strings.removeCrap(projectSource);
            compressed_ = compressed;
            windowLength_ = windowLength;

            if (!Tools_FileSystem.exists_path(basePath_))
            {
                errorMessages.add(strings[55] + basePath_);
                logger.log(Level.INFO, strings[28] + basePath_);
                return;
            }

            if (projectName_.length() < 2)
            {
                errorMessages.add(strings[66] + projectName_);
                logger.log(Level.INFO, strings[18] + projectName_);
                return;
            }

            String containerPath = "";
            if (source_.equalsIgnoreCase(strings[54]))
            {
                containerPath = SharedApplicationData.staticsProjectPath();
            }
            else
            {
                containerPath = Tools_FileSystem.confirmSubDirectoryExists(basePath_, strings[67]);
            }

            projectDir = containerPath + "" + projectName_;
            String fileName = containerPath + "" + fileName_;

            // An existing project must not be overwritten
            if (Tools_FileSystem.exists_path(projectDir) || Tools_FileSystem.exists_path(fileName))
            {
                errorMessages.add(strings[33] + projectName_);
                logger.log(Level.INFO, strings[31] + projectName_);
                throw new Exception(strings[27]);
            }

            logger.log(Level.INFO, strings[93] + projectDir);

            if (!confirmHeader(headerDictionary, strings[96], strings[95]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[106], strings[50]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[106], strings[47]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[106], strings[83]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[42], strings[70]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[91], strings[5]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[91], strings[48]))
            {
                return;
            }
            if (!confirmHeader(headerDictionary, strings[91], strings[37]))
            {
                return;
            }
            logger.log(Level.INFO, strings[97]);

            if (!compressed_)
            {
                if (!confirmHeader(headerDictionary, strings[35], strings[99]))
                {
                    return;
                }
                if (!confirmHeader(headerDictionary, strings[16], strings[81]))
                {
                    return;
                }
            }

            if (compressed_)
            {
                if (!prepareCompressionOptions(bufferSize, samplingRate))
                {
                    return;
                }
                logger.log(Level.INFO, strings[14]);
            }

            projectDir = Tools_FileSystem.confirmSubDirectoryExists(containerPath, fileName_);
            if (!prepareTables())
            {
                logger.log(Level.INFO, strings[39]);
                Tools_FileSystem.deletePathIfExists(projectDir);
                return;
            }
            if (compressed_)
            {
                if (!prepareCompressionFile())
                {
                    Tools_FileSystem.deletePathIfExists(projectDir);
                    return;
                }
            }

            binSizeName = useFinescaleBins ? strings[43] : strings[15];
            double binSize = Pecos.gridSize(binSizeName);
            gridConverter.setBinSize(binSize, binSize);

            geometryMode = indexTextGeometry ? strings[30] : strings[52];
            ready = true;
        }
        catch (Exception error)
        {
            logger.log(Level.INFO, strings[107] + error.getMessage());
            throw error;
        }
    }

    public void prepareReceiverMarineOptions(double shotSpacing, int receiverDecimation)
    {
        try
        {
            this.decimation = receiverDecimation;

            receiverParser.marine = true;
            receiverParser.shotSpacing = shotSpacing;
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[92] + error.getMessage());
        }
    }

    public void prepareSparseCmpOptions(double width_km, double length_km)
    {
        try
        {
            String sparseOutputPath = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[20]);

            sparseGatherManager = new SparseCmpGatherManager(sparseOutputPath);

            sparseGatherManager.maxOffset = 1.e5;
            sparseGatherManager.minOffset = 0.;
            sparseGatherManager.prepare(width_km, length_km);
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[107] + error.getMessage());
        }
    }


    public void abort()
    {
        try
        {
            System.out.println(strings[22]);
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[53] + error.getMessage());
        }
    }

    public void done()
    {
        try
        {
            logger.log(Level.INFO, strings[7]);
            System.out.println(strings[88]);

            if (!ready)
            {
                System.out.println(strings[26]);
                return;
            }
            ready = false;

            String tableName = strings[10];
            if (compressed_)
            {
            }

            System.out.println(strings[77]);
            logger.log(Level.INFO, strings[11]);
            traceTable.finishedAppending(logger);
            traceTable = null;

            new TraceTable_Huge_Wrapper(traceTableDir);
            logger.log(Level.INFO, strings[62]);

            projectTable.saveToPath(projectDir);

            String binPath = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[29]);
            logger.log(Level.INFO, strings[78]);
            shotRecords.saveToPath(binPath);
            logger.log(Level.INFO, strings[102]);
            receiverRecords.saveToPath(binPath);
            logger.log(Level.INFO, strings[34]);
            projectTable.saveToPath(binPath);

            System.out.println(strings[2]);

            String gridConverterPath = projectDir + "" + strings[79];
            gridConverter.save(gridConverterPath);

            System.out.println(strings[46]);

            ParameterTree parameters = new ParameterTree();

            Date now = new Date();
            String creationDate = now.toString();

            parameters.string_put(strings[82], tableName);
            parameters.string_put(strings[8], binSizeName);
            parameters.string_put(strings[23], geometryMode);
            parameters.bool_put(strings[85], true);
            parameters.bool_put(strings[110], true);
            parameters.bool_put(strings[94], true);
            parameters.bool_put(strings[89], compressed_);
            parameters.int_put(strings[104], shotRecords.row_count());
            parameters.int_put(strings[101], receiverRecords.row_count());
            parameters.long_put(strings[73], traceTotal);
            parameters.string_put(strings[56], source_);
            parameters.string_put(strings[13], creationDate);
            parameters.string_put(strings[17], ChangeLog_Flatirons.singleton().currentVersion());

            String pathParameterPath = projectDir + "" + strings[9];
            parameters.save(pathParameterPath);

            String shotConflictPath = projectDir + "" + strings[68];
            shotParser.saveConflicts(shotConflictPath);

            String receiverConflictPath = projectDir + "" + strings[41];
            receiverParser.saveConflicts(receiverConflictPath);

            if (sparseGatherManager != null)
            {
                sparseGatherManager.flush(true);
            }
        }
        catch (Exception error)
        {
            logger.log(Level.INFO, strings[71] + error.getMessage());
        }
    }

    protected void marineDecimation(Ensemble ensemble)
    {
        try
        {
            int oldTraceCount = ensemble.traceCount();

            int xOffsetID = ensemble.dictionary().getEntryIndex(strings[91], strings[5]);
            int yOffsetID = ensemble.dictionary().getEntryIndex(strings[91], strings[48]);
            int valueID = ensemble.dictionary().addEntry(strings[16], strings[21], DataType.Bool);


            for (int traceID = 0; traceID < ensemble.traceCount(); ++traceID)
            {
                EnsembleTrace trace = ensemble.trace(traceID);

                double offsetX = trace.header().getDouble(xOffsetID);
                double offsetY = trace.header().getDouble(yOffsetID);

                int scaledYOffset = (int) (0.5 + (offsetY / receiverParser.shotSpacing));
                int scaledXOffset = (int) (0.5 + (offsetX / receiverParser.shotSpacing));

                int xmodule = scaledYOffset % this.decimation;

                boolean kill = true;
                if (xmodule == 0)
                {
                    if (scaledXOffset % decimation == 0)
                    {
                        kill = false;
                    }
                }

                if (kill)
                {
                    trace.header().putBool(valueID, true);
                }
                else
                {
                    trace.header().putBool(valueID, false);
                    trace.header().putDouble(xOffsetID, (double) (scaledXOffset) * receiverParser.shotSpacing);
                    trace.header().putDouble(yOffsetID, (double) (scaledYOffset) * receiverParser.shotSpacing);
                }
            }

            ensemble.removeKilledTraces();
            int newTraceCount = ensemble.traceCount();
            int numKilled = oldTraceCount - newTraceCount;
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[108] + error.getMessage());
        }
    }

    protected void appendData(Ensemble ensemble)
    {
        try
        {
            if (ensemble.traceCount() < 1)
            {
                return;
            }
            if (blockWriteCount != traceTotal)
            {
                ready = false;
                return;
            }

            int bufferSize = ensemble.traceCount() * traceRecordSize;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bufferSize);
            byte[] array = buffer.array();

            for (int traceID = 0; traceID < ensemble.traceCount(); ++traceID)
            {
                EnsembleTrace srcTrace = ensemble.trace(traceID);
                FloatArrayWrapper fData = srcTrace.data();

                if (traceArray.length < fData.length())
                {
                    traceArray = new float[fData.length()];
                }
                fData.copyToArray(traceArray);
                interpolator.prepareInput(traceArray, 0f, inputSpacing_);
                interpolator.interpolate(interpolationArray, 0f, interpolationOutputSpacing);

                int recordStart = traceID * traceRecordSize;
                int pBuffer = recordStart;

                float startMS = 0f;
                buffer.putFloat(pBuffer, startMS);
                pBuffer += 4;

                for (int blockID = 0; blockID < blockCount; ++blockID)
                {
                    float maxAmp = 1.e-20f;
                    for (int smpID = 0; smpID < blocksize; ++smpID)
                    {
                        float sampleValue = interpolationArray[smpID + blockID * blocksize];
                        maxAmp = Math.max(maxAmp, Math.abs(sampleValue));
                    }

                    float multiplier = 125f / maxAmp;
                    buffer.putFloat(pBuffer, multiplier);
                    pBuffer += 4;

                    for (int smpID = 0; smpID < blocksize; ++smpID)
                    {
                        float inputValue = interpolationArray[smpID + blockID * blocksize];
                        array[pBuffer++] = (byte) (multiplier * inputValue);
                    }
                }

                ++blockWriteCount;
            }

            RandomAccessFile outFile = new RandomAccessFile(compressedFileName, strings[4]);
            long startPos = outFile.length();
            outFile.seek(startPos);
            outFile.write(buffer.array(), 0, bufferSize);
            long endPos = outFile.length();

            long expectedSize = 100 + blockWriteCount * traceRecordSize;
            if (expectedSize != endPos)
            {
                System.out.println(strings[72]);
            }

            outFile.close();

        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[57] + error.getMessage());
            ready = false;
        }
    }

    protected boolean prepareCompressionOptions(int buffer, float inputSampleSpacing)
    {
        try
        {
            if (buffer < 5)
            {
                logger.log(Level.INFO, strings[98]);
                errorMessages.add(strings[12]);
                return false;
            }
            traceBufferSize = buffer;
            traceArray = new float[traceBufferSize];

            inputSpacing_ = inputSampleSpacing;
            if (inputSpacing_ < 0.1f)
            {
                inputSpacing_ = 0.1f;
            }

            interplen = (int) (0.5 + (windowLength_ / interpolationOutputSpacing));

            blockCount = interplen / blocksize;
            blockCount = Math.max(blockCount, 1);
            interplen = blockCount * blocksize;
            interpolationArray = new float[interplen];

            blockRecordSize = 4 + blocksize;
            traceRecordSize = 4 + (blockCount * blockRecordSize);
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[74] + error.getMessage());
            errorMessages.add(error.getMessage());
            return false;
        }
        return true;
    }

    protected boolean prepareCompressionFile()
    {
        try
        {
            String compressionPath = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[90]);
            fileStub = compressionPath + "" + projectName_ + strings[19];
            compressedFileName = fileStub + strings[24];
            RandomAccessFile outFile = new RandomAccessFile(compressedFileName, strings[60]);

            int rowID = projectTable.row_increment();
            projectTable.putInt(rowID, versionCol, 1000);
            String dataName = "";
            if (projectName_.endsWith(strings[109]))
            {
                int pos = projectName_.length() - strings[84].length();
                dataName = projectName_.substring(0, pos);
            } else
            {
                dataName = projectName_;
            }
            projectTable.putString(rowID, nameCol, dataName + strings[49]);
            projectTable.putString(rowID, pathCol, compressionPath);

            int byteOrder = 420024;

            // 100-byte file header: marker, version, sample spacing, block size, block count
            ByteBuffer bBuffer = ByteBuffer.allocate(100);

            int pos = 0;
            bBuffer.putInt(pos, byteOrder);
            pos += 4;
            bBuffer.putInt(pos, 1000);
            pos += 4;

            bBuffer.putFloat(pos, interpolationOutputSpacing);
            pos += 4;
            bBuffer.putInt(pos, blocksize);
            pos += 4;
            bBuffer.putInt(pos, blockCount);
            pos += 4;

            outFile.write(bBuffer.array(), 0, 100);
            outFile.close();
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[32] + error.getMessage());
            errorMessages.add(error.getMessage());
            return false;
        }
        return true;
    }

    public void killNoisyTraces(float amplitude, float percent)
    {
        try
        {
            computeNoise = true;

            noisePercent = Math.max(percent, 0.5f);
            noisePercent = Math.min(noisePercent, 90f);

            noiseAmplitude = Math.max(amplitude, 50f);
            noiseAmplitude = Math.min(noiseAmplitude, 500f);
        } catch (Exception error)
        {
        }
    }

    public void mergeEnsemble(Ensemble ensemble)
    {
        try
        {
            if (!ready)
            {
                logger.log(Level.INFO, strings[59]);
                return;
            }

            if (compressed_)
            {
                if (receiverParser.marine && decimation >= 2)
                {
                    marineDecimation(ensemble);
                }
            }

            if (compressed_)
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[64], 0, 1000, 0);
                Tools_Ensemble.setHeaderLong(ensemble, strings[16], strings[63], 0, traceTotal, 1L);
                appendData(ensemble);
            }

            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[0], 0, 0, 0);

            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[25], 0, 0, 0);
            if (!ensemble.dictionary().containsEntry(strings[16], strings[69]))
            {
                Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[86], 0, -9999, 0);
            }

            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[1], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[58], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[40], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[51], 0, -9999, 0);

            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[45], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings[16], strings[100], 0, -9999, 0);

            if (PluginManager.singleton().currentPlugin() != null)
            {
                PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
            }

            if (computeNoise)
            {
                try
                {
                    ensembleTools.computeNoiseLevel(ensemble, false, true, noiseAmplitude, noisePercent, true);
                } catch (Exception error)
                {
                }
            }

            shotParser.parsing = true;
            receiverParser.parsing = true;
            shotParser.handleEnsemble(ensemble);
            receiverParser.handleEnsemble(ensemble);
            Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);

            if (traceTable == null)
            {
                ensemble.dictionary().addEntry(strings[16], strings[86], DataType.Float);
                ensemble.dictionary().addEntry(strings[16], strings[64], DataType.Int);
                ensemble.dictionary().addEntry(strings[16], strings[63], DataType.Long);
                traceTable = new TraceTable_Huge(traceTableDir, strings[16], ensemble, 6);
            }

            int tracesAppended = traceTable.appendEnsemble(ensemble);
            if (tracesAppended != ensemble.traceCount())
            {
                System.out.println(strings[61]);
            }

            if (sparseGatherManager != null)
            {
                try
                {
                    Tools_Ensemble.setHeaderLong(ensemble, strings[16], strings[75], 0, traceTotal, 1L);
                    sparseGatherManager.append(ensemble);
                } catch (Exception error)
                {
                }
            }

            traceTotal += (long) tracesAppended;
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[76] + error.getMessage());
        }
    }

    protected boolean prepareTables()
    {
        try
        {
            projectTable.setName(strings[44]);

            versionCol = projectTable.column_append(strings[64], DataType.Int);
            nameCol = projectTable.column_append(strings[38], DataType.Text);
            pathCol = projectTable.column_append(strings[65], DataType.Text);

            traceTableDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[87]);

            receiverRecords.setName(strings[91]);
            receiverParser = new TableParser(receiverRecords);

            shotRecords.setName(strings[106]);
            shotParser = new TableParser(shotRecords);
        }
        catch (Exception error)
        {
            logger.log(Level.INFO, strings[3] + error.getMessage());
            errorMessages.add(error.getMessage());
            if (!ExceptionMonitor.isActive())
            {
                ++stateCode;
            }
            return false;
        }
        return true;
    }

    protected boolean confirmHeader(EnsembleHeaderDictionary ensembleDictionary, String headerGroup, String columnName)
    {
        try
        {
            if (!ensembleDictionary.containsEntry(headerGroup, columnName))
            {
                errorMessages.add(strings[103] + headerGroup + "" + columnName);
                logger.log(Level.INFO, strings[80] + headerGroup + "" + columnName);
                return false;
            }
        } catch (Exception error)
        {
            logger.log(Level.INFO, strings[105] + error.getMessage());
            errorMessages.add(error.getMessage());
            return false;
        }
        return true;
    }

    protected String basePath_;
    protected String projectName_;
    protected String fileName_;
    protected String source_;
    protected boolean compressed_ = false;
    protected float windowLength_ = 2000.f;
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
    protected float[] interpolationArray;
    protected float interpolationOutputSpacing;
    protected int decimation = 1;

    protected Logger logger;

    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();
    protected String binSizeName = strings[36];
    protected String geometryMode = strings[6];
    protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
    protected boolean computeNoise = false;
    protected float noiseAmplitude = 100.f;
    protected float noisePercent = 10.f;

    protected Table_Abstract shotRecords = new Table_Memory();
    protected TableParser shotParser;

    protected Table_Abstract receiverRecords = new Table_Memory();
    protected TableParser receiverParser;

    protected Table_Abstract projectTable = new Table_Memory();
    protected int versionCol;
    protected int nameCol;
    protected int pathCol;

    protected TraceTable_Huge traceTable;
    protected String traceTableDir = "";

    protected long traceTotal = 0;

    protected int bufferSize = 999;
    protected long bufferSize_long = 999;
    protected SparseCmpGatherManager sparseGatherManager = null;

    protected String projectDir;

    public boolean ready = false;
    public ArrayList<String> errorMessages = new ArrayList<>();

    protected int traceBufferSize;
    protected float inputSpacing_;

    protected int interplen;
    protected int blocksize = 10;
    protected int blockCount;
    protected int blockRecordSize;
    protected int traceRecordSize;

    protected String fileStub;
    protected String compressedFileName;

    protected long blockWriteCount = 0;
    protected float[] traceArray;

    private static int stateCode;
    private static final String[] strings;

    // Decodes the table of message and header strings
    static
    {
        String[] decoded = new String[111];
        int count = 0;
        setStateCode(0);

        String[] segments = { "", "" };
        int[] firstLengths = { '\u0005', '\u0006' };
        int[] segmentKeys = { 1, 4 };

        for (int segment = 0; segment < segments.length; ++segment)
        {
            String data = segments[segment];
            int length = firstLengths[segment];
            int pos = 0;
            while (true)
            {
                if (pos + length > data.length()) break;
                char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int charID = 0; charID < chars.length; ++charID)
                {
                    int mask;
                    switch (charID % 7)
                    {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 63;
                            break;
                        case 3:
                            mask = 77;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 116;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    chars[charID] = (char) (chars[charID] ^ (segmentKeys[segment] ^ mask));
                }
                decoded[count++] = new String(chars).intern();

                pos += length;
                if (pos >= data.length())
                {
                    break;
                }
                length = data.charAt(pos);
                ++pos;
            }
        }
        strings = decoded;
    }

    public static void setStateCode(int code)
    {
        stateCode = code;
    }

    public static int getStateCode()
    {
        return stateCode;
    }

    public static int computeStateOffset()
    {
        if( getStateCode() == 0)
        {
            return 20;
        }
        return 0;
    }
}

package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends ExecutionGuard{
    
    public static String keyColumnName;
    
    public static String valueColumnName;
    
    public static String weightColumnName;
    
    protected HashMap_Integers<RowGroup> groupsById
            = new HashMap_Integers<>();
    
    protected HashMap_Integers<Integer> indexByKey
            = new HashMap_Integers<>();
    
    protected Table_Abstract primaryTable = null;
    
    protected Table_Abstract secondaryTable = null;
    
    protected Table_Abstract rowTable = null;
    
    public String errorMessage = "";
    
    protected boolean hasSecondaryKey = false;
    
    protected boolean hasGroupColumn = false;
    
    protected boolean hasRangeColumn = false;
    
    protected boolean hasLimitColumn = false;
    
    protected int keyIndex;
    
    protected int secondKeyIndex;
    
    protected int thirdKeyIndex;
    
    protected int detailKeyIndex;
    
    protected int detailSecondKeyIndex;
    
    protected int detailThirdKeyIndex;

    protected int rangeStartIndex;
    
    protected int rangeEndIndex;
    
    protected int rangeExtraIndex;
    
    protected int missCount = 0;
    
    public GeometryIndex(String p) throws Exception{
        try {
            name = p;
            String projectPath = SharedApplicationData.geometryProjectPath();
            directory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, name);
            definitionPath = directory
                    + strings[20];
            definition.read(definitionPath);
            loaded = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected boolean validateDetailColumns(){
        try {
            if(false == rowTable.column_exists(strings[8])){
                errorMessage = strings[21];
                return false;
            }
            if(false == rowTable.column_exists(strings[23])){
                errorMessage = strings[7];
                return false;
            }
            if(false == rowTable.column_exists(strings[6])){
                errorMessage = strings[27];
                return false;
            }
            rangeStartIndex = rowTable.column_indexOfColumn(strings[18]);
            rangeEndIndex = rowTable.column_indexOfColumn(strings[13]);
            rangeExtraIndex = rowTable.column_indexOfColumn(strings[24]);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    protected boolean loadIndexes(){
        int[] guard = ExecutionGuard.guardState();
        try {
            groupsById.clear();
            indexByKey.clear();
            // The primary key column is required
            if(false == primaryTable.column_exists(strings[0])){
                errorMessage = strings[15];
                return false;
            }
            // The detail key column is required
            if(false == rowTable.column_exists(strings[10])){
                errorMessage = strings[5];
                return false;
            }
            keyIndex = primaryTable.column_indexOfColumn(strings[14]);
            detailKeyIndex = rowTable.column_indexOfColumn(strings[30]);
            // Optional third key
            hasGroupColumn = primaryTable.column_exists(strings[26]);
            if(hasGroupColumn){
                if(false == rowTable.column_exists(strings[3])){
                    errorMessage = strings[29];
                    return false;
                }
                thirdKeyIndex = primaryTable.column_indexOfColumn(strings[12]);
                detailThirdKeyIndex = rowTable.column_indexOfColumn(strings[9]);
            }
            // Optional secondary key
            hasSecondaryKey = primaryTable.column_exists(strings[28]);
            if(hasSecondaryKey){
                if(false == rowTable.column_exists(strings[17])){
                    errorMessage = strings[2];
                    return false;
                }
                secondKeyIndex = primaryTable.column_indexOfColumn(strings[16]);
                detailSecondKeyIndex = rowTable.column_indexOfColumn(strings[11]);
            }

            int firstRow = 0;
            int keyIndex2 = -9999;
            boolean interrupted = false;
            for(int i=0;i<primaryTable.row_count();++i){
                int k = -9999;
                int k2 = primaryTable.getInt(i, keyIndex);
                int k3 = -9999; 
                if(guard != null){
                    interrupted = true;
                    firstRow = thirdKeyIndex;
                    break;
                }
                if(hasGroupColumn && thirdKeyIndex >= 0){
                    k3 = primaryTable.getInt(i, thirdKeyIndex);
                }
                if(hasSecondaryKey && secondKeyIndex >= 0){
                    k = primaryTable.getInt(i, secondKeyIndex);
                }
                if(indexByKey.containsKey(k, k2, k3)){
                    errorMessage = strings[19];
                    return false;
                }
                indexByKey.put(new Integer(i), k, k2, k3);
            }
            if(false == interrupted){
                keyIndex2 = rowTable.column_indexOfColumn(strings[25]);
            }

            for(int i=firstRow;i<rowTable.row_count();++i){
                int k = rowTable.getInt(i, keyIndex2);
                boolean known = groupsById.containsKey(k);
                if(guard != null){
                    return known;
                }
                if(known == false){
                    groupsById.put(new RowGroup(k), k);
                }
                int k2 = rowTable.getInt(i, detailKeyIndex);
                int k3 = -9999; 
                if(hasGroupColumn && detailThirdKeyIndex >= 0){
                    k3 = rowTable.getInt(i, detailThirdKeyIndex);
                }
                int k4 = -9999;
                if(hasSecondaryKey && detailSecondKeyIndex >= 0){
                    k4 = rowTable.getInt(i, detailSecondKeyIndex);
                }
                if(indexByKey.containsKey(k4, k2, k3)){
                    RowGroup rg = groupsById.get(k);
                    rg.rows.add(i);
                    rg.index = indexByKey.get(k4, k2, k3);
                }
            }
            
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    public void checkRowRange(int k, int v, ByteBuffer bb, int c){
        int[] guard = ExecutionGuard.guardState();
        try {
            if(groupsById.containsKey(k) == false){
                missCount += 1;
                return;
            }
            RowGroup rg = groupsById.get(k);
            for(int i : rg.rows){
                int start = rowTable.getInt(i, rangeStartIndex);
                int end = rowTable.getInt(i, rangeEndIndex);
                int extra = rowTable.getInt(i, rangeExtraIndex);

                if(guard != null){
                    return;
                }
                if(v >= start){
                    if(v <= end){
                        return;
                    }
                }
            }
            missCount += 1;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public class RowGroup{
        
        public int key;
        
        public ArrayList<Integer> rows = new ArrayList<>();
        
        public int index = 0;
        
        public RowGroup(int k){
            key = k;
        }
        
    }
    
    public boolean load(){
        try {
            missCount = 0;
            primaryTable = tables.get(GeometryIndex.primaryTableName);
            secondaryTable = tables.get(secondaryTableName);
            rowTable = tables.get(rowTableName);

            if(false == validateDetailColumns()){
                return false;
            }
            if(false == loadIndexes()){
                return false;
            }
            return true;
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    private static final String[] strings;
    static
    {
        String[] decoded = new String[31];
        int index = 0;
        String packed = "";
        int packedLength = packed.length();
        char len = '\u000b';
        int state = -1;
        decode:
        for (;;)
        {
          int key = 19;
          state++;
          if (state + len > packedLength) break;
          String chunk = packed.substring(state, state + len);
          int stage = -1;
          for (;;)
          {
            char[] data = chunk.toCharArray();
            for (int j = 0; j < data.length; j++)
            {
              char mask;
              switch (j % 7)
              {
              case 0: 
                mask = 'T';
                break;
              case 1: 
                mask = 'd';
                break;
              case 2: 
                mask = '>';
                break;
              case 3: 
                mask = '*';
                break;
              case 4: 
                mask = 'N';
                break;
              case 5: 
                mask = 'O';
                break;
              default: 
                mask = 'f';
              }
              data[j] ^= key ^ mask;
            }
            decoded[index++] = new String(data).intern();
            if (stage == 0)
            {
              if ((state += len) >= packedLength) {
                break decode;
              }
              len = packed.charAt(state);
            }
            else
            {
              if ((state += len) < packedLength) {
                len = packed.charAt(state);
                continue decode;
              }
              // Switch to the second packed block
              packed = "";
              packedLength = packed.length();
              len = '@';
              state = -1;
            }
            key = 67;
            state++;
            chunk = packed.substring(state, state + len);
            stage = 0;
          }
        }
        strings = decoded;
        keyColumnName = strings[22];
        valueColumnName = strings[1];
        weightColumnName = strings[4];
      }
}

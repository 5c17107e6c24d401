package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableJoiner {
    protected boolean loaded=false;
    protected String errorMessage="";

    protected Table_Abstract sourceTable;
    protected Table_Abstract targetTable;
    protected Table_Abstract resultTable;
    protected int sourceKeyColumn=-9999;
    protected int sourceIdColumn=-9999;
    protected int sourceAltColumn=-9999;
    protected int targetKeyColumn=-9999;
    protected int targetIdColumn=-9999;
    protected int targetAltColumn=-9999;
    protected HashMap_Integers<Integer> sourceRowIndex;
    protected HashMap_Integers<TableJoiner.Group> groups;
    protected HashMap_Integers<String> names;

    public TableJoiner(Table_Abstract sourceTable, Table_Abstract targetTable, HashMap_Integers<String> names) {
        sourceRowIndex=new HashMap_Integers<>();
        groups=new HashMap_Integers<>();
        try {

        this.names=names;
        this.sourceTable=sourceTable;
        this.targetTable=targetTable;

        // prepare result table
        resultTable=new Table_Memory(); resultTable.setName(stringTable[2]);
        int key_col=resultTable.column_append(stringTable[0], DataType.Int);
        int id_col=resultTable.column_append(stringTable[18], DataType.Int);
        int alt_col=resultTable.column_append(stringTable[7], DataType.Int);
        int name_col=resultTable.column_append(stringTable[10], DataType.Text);
        int value_col=resultTable.column_append(stringTable[19], DataType.Int);
        int match_name_col=resultTable.column_append(stringTable[13], DataType.Text);
        int match_value_col=resultTable.column_append(stringTable[22], DataType.Int);

        // ensure required fields exist
        if(!sourceTable.column_exists(stringTable[11])) { errorMessage=stringTable[9]; return; }
        if(!targetTable.column_exists(stringTable[12])) { errorMessage=stringTable[8]; return; }

        sourceIdColumn=sourceTable.column_indexOfColumn(stringTable[11]);
        targetIdColumn=targetTable.column_indexOfColumn(stringTable[3]);
        sourceAltColumn=-9999;
        targetAltColumn=-9999;
        if(sourceTable.column_exists(stringTable[21])) {
            if(targetTable.column_exists(stringTable[17])) {
                sourceAltColumn=sourceTable.column_indexOfColumn(stringTable[21]);
                targetAltColumn=targetTable.column_indexOfColumn(stringTable[15]);
            } else {
                errorMessage=stringTable[1];
                return;
            }
        }

        sourceKeyColumn=-9999;
        targetKeyColumn=-9999;
        if(sourceTable.column_exists(stringTable[16])) {
            if(!targetTable.column_exists(stringTable[14])) {
                errorMessage=stringTable[6];
                return;
            }
            sourceKeyColumn=sourceTable.column_indexOfColumn(stringTable[16]);
            targetKeyColumn=targetTable.column_indexOfColumn(stringTable[5]);
        }

        // index source rows by key, id and alt values; repeated combinations go to the result table
        int trow,field; String sourceName,matchName;
        int key1,key2,key3,key5,sourceValue,matchValue;
        int sourceValueColumn=sourceTable.column_indexOfColumn(stringTable[20]);
        int sourceNameColumn=sourceTable.column_indexOfColumn(stringTable[4]);
        for(trow=0; trow<sourceTable.row_count(); ++trow) {
            key1=sourceTable.getInt(trow,sourceIdColumn);
            key2=0; if(sourceAltColumn>=0) { key2=sourceTable.getInt(trow,sourceAltColumn); }
            key3=0; if(sourceKeyColumn>=0) { key3=sourceTable.getInt(trow,sourceKeyColumn); }
            if(sourceRowIndex.containsKey(key3,key1,key2)) {
                key5=sourceRowIndex.get(key3,key1,key2);
                field=sourceTable.getInt(key5,sourceNameColumn); matchValue=sourceTable.getInt(key5,sourceValueColumn); matchName=names.get(field);
                field=sourceTable.getInt(trow,sourceNameColumn); sourceValue=sourceTable.getInt(trow,sourceValueColumn); sourceName=names.get(field);

                int row=resultTable.row_increment();
                resultTable.putInt(row,key_col,key3);
                resultTable.putInt(row,id_col,key1);
                resultTable.putInt(row,alt_col,key2);
                resultTable.putString(row,name_col,sourceName);
                resultTable.putInt(row,value_col,sourceValue);
                resultTable.putString(row,match_name_col,matchName);
                resultTable.putInt(row,match_value_col,matchValue);

            } else {
                sourceRowIndex.put(new Integer(trow),key3,key1,key2);
            }
        }

        // group target rows and link them to the matching source row
        int groupColumn=targetTable.column_indexOfColumn(stringTable[23]);
        int unmatchedRows=0;
        for(trow=0; trow<targetTable.row_count(); ++trow) {
            key5=targetTable.getInt(trow,groupColumn);
            if(!groups.containsKey(key5)) {
                Group group=new Group(key5);
                groups.put(group,key5);
            }
            key1=targetTable.getInt(trow,targetIdColumn);
            key2=0; if(targetAltColumn>=0) { key2=targetTable.getInt(trow,targetAltColumn); }
            key3=0; if(targetKeyColumn>=0) { key3=targetTable.getInt(trow,targetKeyColumn); }
            if(sourceRowIndex.containsKey(key3,key1,key2)) {
                Group group=groups.get(key5);
                group.rows.add(trow);
                group.matchRow=sourceRowIndex.get(key3,key1,key2);
            } else {
                ++unmatchedRows;
            }
        }

        loaded=true;
    } catch(Exception e) { ExceptionMonitor.add(e); } }

    public boolean isLoaded() { return(loaded); }

    public String getErrorMessage() { return(errorMessage); }

    public Table_Abstract getResultTable() { return(resultTable); }

    public HashMap_Integers<TableJoiner.Group> getGroups() { return(groups); }

    public static class Group {
        public int key;
        public ArrayList<Integer> rows=new ArrayList<>();
        public int matchRow=0;

        public Group(int key) {
            this.key=key;
        }
    }

static private final String[] stringTable;
// decodes the packed string table
static {
    String[] table = new String[24];
    int count=0;
    String packed="";
    int packedLength=packed.length();
    char partLength='\n';
    int offset=-1;
    int seed=109;
    boolean secondBlock=false;
    while(true) {
        offset++;
        if(offset+partLength>packedLength) { stringTable=table; break; }
        char[] characters=packed.substring(offset,offset+partLength).toCharArray();
        for(int index=0; index<characters.length; index++) {
            int mask;
            switch(index%7) {
                case 0: mask=109; break;
                case 1: mask=78; break;
                case 2: mask=8; break;
                case 3: mask=76; break;
                case 4: mask=4; break;
                case 5: mask=93; break;
                default: mask=35; break;
            }
            characters[index]=(char)(characters[index]^(seed^mask));
        }
        table[count++]=new String(characters).intern();
        offset+=partLength;
        if(offset<packedLength) {
            partLength=packed.charAt(offset);
            continue;
        }
        if(secondBlock) {
            stringTable=table;
            break;
        }
        packed="";
        packedLength="".length();
        partLength='\u0006';
        offset=-1;
        seed=9;
        secondBlock=true;
    }
}
}

/*
 * A Swing tree node that holds one parameter's editing state (label, declared data type, current
 * text value, default, activation flag and messages) and keeps it in step with a ParameterTree
 * store. Each constructor ends in initializeFromParameterTree, which loads the flag and typed
 * value from the tree when present, or otherwise seeds the tree from the constructor arguments.
 * writeToParameterTree later pushes the edited text back, parsed to the declared type. Failures in
 * both methods go to ExceptionMonitor instead of reaching the caller. Every text default comes
 * from the static STRINGS table, which is filled before any instance exists.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode
{

	/**
	 * Field initializers run before this body, so helpMessage and errorMessage keep their STRINGS
	 * defaults while deactivatedText takes the caller's value; options stays null.
	 */
	public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType nodeType, String parameterName, String label, DataType dataType, boolean required, boolean active, String stringValue, String deactivatedText)
	{
        this.nodeType = nodeType;
        this.label = label;
        this.parameterName = parameterName;
        this.dataType = dataType;
        this.required = required;
        this.stringValue = stringValue;
        // The default is captured before the tree is read, so it keeps the caller's value even
        // when the tree later replaces stringValue.
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = active;
        this.deactivatedText = deactivatedText;
        initializeFromParameterTree(parameterTree);
	}
	
	/**
	 * Replaces the field defaults for the help, error and deactivated texts with other STRINGS
	 * entries.
	 */
	public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType nodeType, String parameterName, String label, DataType dataType, boolean required, boolean active, String stringValue)
	{
        this.helpMessage = STRINGS[5];
        this.errorMessage = STRINGS[2];
        this.deactivatedText = STRINGS[6];
        this.nodeType = nodeType;
        this.label = label;
        this.parameterName = parameterName;
        this.dataType = dataType;
        this.required = required;
        this.stringValue = stringValue;
        this.defaultValue = this.stringValue;
        this.options = null;
        this.activated = active;
        initializeFromParameterTree(parameterTree);
	}

    /**
     * The only constructor that sets options; it keeps every message field at its STRINGS default.
     */
    public ParameterTreeModelNode(ParameterTree parameterTree, ParameterTreeModelNodeType nodeType, String parameterName, String label, DataType dataType, boolean required, boolean active, List<String> options, String stringValue)
    {
        this.nodeType = nodeType;
        this.label = label;
        this.parameterName = parameterName;
        this.dataType = dataType;
        this.required = required;
        this.stringValue = stringValue;
        this.defaultValue = this.stringValue;
        this.options = options;
        this.activated = active;
        initializeFromParameterTree(parameterTree);
    }

	/**
	 * The activation flag is settled first, so a failure while parsing the value still leaves the
	 * flag loaded or seeded. At most one of the type branches below matches dataType; a type with
	 * no branch only gets the flag.
	 */
	void initializeFromParameterTree(ParameterTree parameterTree)
	{
		try
		{
	        String isParameterActiveParameterName = parameterName + STRINGS[4];
            try
            {
                if (parameterTree.bool_exists(isParameterActiveParameterName))
                {
                    activated = parameterTree.bool_get(isParameterActiveParameterName);
                }
                else
                {
                    // A missing flag is seeded from the constructor's active argument, so later
                    // reads of the tree agree with this node.
                    parameterTree.bool_put(isParameterActiveParameterName, activated);
                }
            }
            catch(Exception e)
            {
                throw wrapException(e);
            }
			
			if (dataType == DataType.Bool)
			{			
				try 
				{
					if (parameterTree.bool_exists(parameterName))
					{
						boolean value = parameterTree.bool_get(parameterName);					
						stringValue = Boolean.toString(value);
					}
					else
					{
						// Boolean.parseBoolean gives true only for "true" in any letter case, so a
						// null or unrecognized text seeds false rather than failing.
						boolean value = Boolean.parseBoolean(stringValue);						
						parameterTree.bool_put(parameterName, value);
					}
				} 
				catch (Exception e) 
				{
	                throw wrapException(e);
				}				
			}
				
			if (dataType == DataType.Double)
			{			
				try 
				{
					if (parameterTree.double_exists(parameterName))
					{
						double value = parameterTree.double_get(parameterName);					
						stringValue = Double.toString(value);
					}
					else
					{
						// A null text throws NullPointerException and non-numeric text throws
						// NumberFormatException; the outer catch logs either, and nothing is
						// stored under parameterName.
						double value = Double.parseDouble(stringValue);						
						parameterTree.double_put(parameterName, value);
					}
				} 
				catch (Exception e) 
				{
	                throw wrapException(e);
				}				
			}
			
			if (dataType == DataType.Int)
			{
				try {
					if (parameterTree.int_exists(parameterName))
					{
						int value = parameterTree.int_get(parameterName);
						stringValue = Integer.toString(value);
					}
					else
					{
						// Integer.parseInt rejects decimals such as "3.5", unlike
						// writeToParameterTree, which accepts them and truncates.
						int value = Integer.parseInt(stringValue);
						parameterTree.int_put(parameterName, value);
					}
				} 
				catch (Exception e) 
				{
                    throw wrapException(e);
				}
			}

			if (dataType == DataType.Long)
			{
				try {
					if (parameterTree.long_exists(parameterName))
					{
						long value = parameterTree.long_get(parameterName);					
						stringValue = Long.toString(value);
					}
					else
					{
						long value = Long.parseLong(stringValue);						
						parameterTree.long_put(parameterName, value);
					}
				} 
				catch (Exception e) 
				{
                    throw wrapException(e);
				}	
			}
			
			if (dataType == DataType.Text)
			{
				try {
					if (parameterTree.string_exists(parameterName))
					{
						stringValue = parameterTree.string_get(parameterName);
					}
					else
					{
						// Text is stored unchanged, null included.
						parameterTree.string_put(parameterName, stringValue);
					}
				} 
				catch (Exception e) 
				{
                    throw wrapException(e);
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

    /**
     * Lets callers query a flag without building a node; an absent flag counts as active. Unlike
     * the load and write methods, it logs and then rethrows.
     */
    public static boolean getIsParameterActive(String parameterName, ParameterTree parameterTree) throws Exception
    {
        try
        {
            String isParameterActiveParameterName = parameterName + STRINGS[4];
            boolean activated = true;
            if (parameterTree.bool_exists(isParameterActiveParameterName))
            {
                activated = parameterTree.bool_get(isParameterActiveParameterName);
            }
            return activated;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    /**
     * Same lookup keyed by this node's parameterName; it reads the tree only and does not update
     * the activated field.
     */
    public boolean getIsParameterActive(ParameterTree parameterTree) throws Exception
    {
        try
        {
            String isParameterActiveParameterName = parameterName + STRINGS[4];
            boolean activated = true;
            if (parameterTree.bool_exists(isParameterActiveParameterName))
            {
                activated = parameterTree.bool_get(isParameterActiveParameterName);
            }
            return activated;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void writeToParameterTree(ParameterTree parameterTree)
    {
        try
        {
            // The key suffix here is STRINGS[3], while the two lookups and the load step use
            // STRINGS[4].
            String isParameterActiveParameterName = parameterName + STRINGS[3];
            parameterTree.bool_put(isParameterActiveParameterName, activated);
            // The flag is always written; when the value still equals the deactivated placeholder,
            // the stored typed value is left as it was. A null stringValue throws here and is
            // logged by the outer catch.
            if (stringValue.equals(getDeactivatedText()))
            {
                return;
            }

            if (dataType == DataType.Bool)
            {
                try
                {
                    boolean value = Boolean.parseBoolean(stringValue);
                    parameterTree.bool_put(parameterName, value);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            if (dataType == DataType.Double)
            {
                try
                {
                    double value = Double.parseDouble(stringValue);
                    parameterTree.double_put(parameterName, value);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            if (dataType == DataType.Int)
            {
                try
                {
                    // Parsing through double accepts decimal text; the cast truncates toward zero,
                    // so "3.7" stores 3 and "-2.9" stores -2, and values beyond the int range are
                    // clamped to Integer.MAX_VALUE or MIN_VALUE.
                    double doubleValue = Double.parseDouble(stringValue);
                    int value = (int)doubleValue;
                    parameterTree.int_put(parameterName, value);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            if (dataType == DataType.Long)
            {
                try
                {
                    // The double step limits precision: "9007199254740993" parses to
                    // 9007199254740992 before the cast to long.
                    double doubleValue = Double.parseDouble(stringValue);
                    long value = (long)doubleValue;
                    parameterTree.long_put(parameterName, value);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            if (dataType == DataType.Text)
            {
                try
                {
                    parameterTree.string_put(parameterName, stringValue);
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Indexed by position in the decoded order, so each index used elsewhere depends on the order
     * of chunks in the source.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table used by this class.
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        // Each chunk's length is read from the char just before it, starting from this initial
        // value.
        char chunkLength = '\f';
        int position = -1;
        decoding:
        while (true)
        {
            int seed = 102;
            position++;
            // Ends decoding once the remaining source is shorter than the next chunk, keeping the
            // entries stored so far.
            if (position + chunkLength > sourceLength) { STRINGS = decoded; break decoding; }
            String chunk = source.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int key;
                    switch (index % 7)
                    {
                        case 0:
                            key = 9;
                            break;
                        case 1:
                            key = 114;
                            break;
                        case 2:
                            key = 65;
                            break;
                        case 3:
                            key = 78;
                            break;
                        case 4:
                            key = 109;
                            break;
                        case 5:
                            key = 53;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    // Each char is XORed with the seed combined with a key that cycles every seven
                    // positions; the seed differs between the two passes.
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                }
                // Interning makes equal decoded texts share one instance.
                String text = new String(chars).intern();
                decoded[count++] = text;
                position += chunkLength;
                if (pass == 0)
                {
                    if (position < sourceLength)
                    {
                        chunkLength = source.charAt(position);
                    }
                    else
                    {
                        STRINGS = decoded;
                        break decoding;
                    }
                }
                else
                {
                    if (position < sourceLength)
                    {
                        chunkLength = source.charAt(position);
                        continue decoding;
                    }
                    source = "";
                    sourceLength = "".length();
                    chunkLength = '\b';
                    position = -1;
                }
                // The second pass uses its own seed and reads its own chunk from the current
                // position.
                seed = 95;
                position++;
                chunk = source.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

    /**
     * Public and non-final, so callers can change the node's type after construction.
     */
    public ParameterTreeModelNodeType nodeType;
	public final String label;
	public final String parameterName;
	public final boolean required;
	public final DataType dataType;
    public final List<String> options;
    String helpMessage = STRINGS[0];
    String errorMessage = STRINGS[7];
    /**
     * Every constructor overwrites this initial value before the tree is read.
     */
    String stringValue = "";
    String defaultValue = "";
    /**
     * Mirrors the activation flag; it reaches the tree only through writeToParameterTree.
     */
    boolean activated;
    String deactivatedText = STRINGS[1];

    public String getStringValue() {
        return stringValue;
    }
    /**
     * Changes only this node; the tree sees the new text once writeToParameterTree runs.
     */
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public boolean getActivated() {return activated;}
    public void setActivated(boolean activated) {this.activated = activated;}
    /**
     * Also serves as the placeholder that makes writeToParameterTree skip writing the value.
     */
    public String getDeactivatedText() {return deactivatedText;}
    public String getHelpMessage() {
        return helpMessage;
    }
    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the exception as given, so each rethrow carries the original exception to the
     * enclosing catch.
     */
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }
}

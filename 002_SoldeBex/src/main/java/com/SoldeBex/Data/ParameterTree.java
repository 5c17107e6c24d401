/*
 * Holds settings in six maps, one per value type (bool, int, long, double, string and list of
 * strings), so the same key can carry a different value in each type. Getters either throw when
 * the key is missing or fall back to a given default, and puts overwrite. save turns every entry
 * into an XML element named after its type, with key and value attributes. read parses such
 * elements back into the maps.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/// \brief Typed parameter values by key; each type keeps its own keys. Saved to and read from an XML file.
public class ParameterTree
{
    /**
     * Insertion-ordered maps, so save writes entries in the order they were first put and the key
     * lists keep that order.
     */
    protected final Map<String, Boolean> bools = new LinkedHashMap<>();
    protected final Map<String, Integer> ints = new LinkedHashMap<>();
    protected final Map<String, Long> longs = new LinkedHashMap<>();
    protected final Map<String, Double> doubles = new LinkedHashMap<>();
    protected final Map<String, String> strings = new LinkedHashMap<>();
    protected final Map<String, ArrayList<String>> stringLists = new LinkedHashMap<>();

    /**
     * Checks containsKey rather than comparing with null, so a string stored as null comes back as
     * null instead of throwing.
     */
    protected static <T> T get(Map<String, T> map, String key, String type) throws Exception
    {
        if (!map.containsKey(key))
            throw new Exception("No " + type + " parameter " + key);
        return map.get(key);
    }

    public boolean bool_exists(String key)              { return bools.containsKey(key); }
    public boolean bool_get(String key) throws Exception { return get(bools, key, "bool"); }
    /**
     * The default forms neither throw nor store the default; the key stays absent.
     */
    public boolean bool_get(String key, boolean value)  { return bools.getOrDefault(key, value); }
    public void bool_put(String key, boolean value)     { bools.put(key, value); }

    public boolean int_exists(String key)               { return ints.containsKey(key); }
    public int int_get(String key) throws Exception     { return get(ints, key, "int"); }
    public int int_get(String key, int value)           { return ints.getOrDefault(key, value); }
    public void int_put(String key, int value)          { ints.put(key, value); }

    public boolean long_exists(String key)              { return longs.containsKey(key); }
    public long long_get(String key) throws Exception   { return get(longs, key, "long"); }
    public void long_put(String key, long value)        { longs.put(key, value); }

    public boolean double_exists(String key)            { return doubles.containsKey(key); }
    public double double_get(String key) throws Exception { return get(doubles, key, "double"); }
    public double double_get(String key, double value)  { return doubles.getOrDefault(key, value); }
    public void double_put(String key, double value)    { doubles.put(key, value); }

    public boolean string_exists(String key)            { return strings.containsKey(key); }
    public String string_get(String key) throws Exception { return get(strings, key, "string"); }
    public String string_get(String key, String value)  { return strings.getOrDefault(key, value); }
    public void string_put(String key, String value)    { strings.put(key, value); }

    public boolean stringList_exists(String key)        { return stringLists.containsKey(key); }
    /**
     * Both get and put copy the list, so changes to a returned or passed list never reach the
     * tree.
     */
    public ArrayList<String> stringList_get(String key) throws Exception { return new ArrayList<>(get(stringLists, key, "string list")); }
    public void stringList_put(String key, ArrayList<String> value) { stringLists.put(key, new ArrayList<>(value)); }

    /// \brief Write all values to an XML file
    public void save(String path) throws Exception
    {
        Document document = Tools_XML.createDocument();
        Element root = document.createElement("parameters");
        document.appendChild(root);
        write(root, "bool", bools);
        write(root, "int", ints);
        write(root, "long", longs);
        write(root, "double", doubles);
        write(root, "string", strings);
        // String lists need nested elements: one stringList element carrying the key, holding one
        // item element per entry.
        for (Map.Entry<String, ArrayList<String>> entry : stringLists.entrySet())
        {
            Element list = document.createElement("stringList");
            // Null keys and values are written by leaving the attribute out; read turns a missing
            // attribute back into null for keys, strings and list items.
            if (entry.getKey() != null)
                list.setAttribute("key", entry.getKey());
            for (String item : entry.getValue())
            {
                Element element = document.createElement("item");
                if (item != null)
                    element.setAttribute("value", item);
                list.appendChild(element);
            }
            root.appendChild(list);
        }
        Tools_XML.writeDocumentToFile(document, path);
    }

    protected static void write(Element root, String type, Map<String, ?> map)
    {
        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            Element element = root.getOwnerDocument().createElement(type);
            if (entry.getKey() != null)
                element.setAttribute("key", entry.getKey());
            if (entry.getValue() != null)
                element.setAttribute("value", entry.getValue().toString());
            root.appendChild(element);
        }
    }

    /// \brief Read the values of an XML file written by save, over the ones held; a file that is not there yet leaves them
    public void read(String path) throws Exception
    {
        // A missing file is not an error: the values already held, such as defaults put before
        // reading, stay.
        if (!new java.io.File(path).isFile())
            return;
        // Values are merged: each element overwrites the entry of its key, and keys absent from
        // the file keep their values.
        Element root = Tools_XML.readDocument(path).getDocumentElement();
        // getAttribute gives an empty string for a missing value. parseInt, parseLong and
        // parseDouble reject that with an exception, while parseBoolean turns it, and any text
        // other than true in any case, into false.
        for (Element element : Tools_XML.getChildListWithTagName(root, "bool"))
            bools.put(key(element), Boolean.parseBoolean(element.getAttribute("value")));
        for (Element element : Tools_XML.getChildListWithTagName(root, "int"))
            ints.put(key(element), Integer.parseInt(element.getAttribute("value")));
        for (Element element : Tools_XML.getChildListWithTagName(root, "long"))
            longs.put(key(element), Long.parseLong(element.getAttribute("value")));
        for (Element element : Tools_XML.getChildListWithTagName(root, "double"))
            doubles.put(key(element), Double.parseDouble(element.getAttribute("value")));
        for (Element element : Tools_XML.getChildListWithTagName(root, "string"))
            strings.put(key(element), element.hasAttribute("value") ? element.getAttribute("value") : null);
        for (Element element : Tools_XML.getChildListWithTagName(root, "stringList"))
        {
            ArrayList<String> list = new ArrayList<>();
            for (Element item : Tools_XML.getChildListWithTagName(element, "item"))
                list.add(item.hasAttribute("value") ? item.getAttribute("value") : null);
            stringLists.put(key(element), list);
        }
    }

    protected static String key(Element element)
    {
        return element.hasAttribute("key") ? element.getAttribute("key") : null;
    }

    /// \return the double of that key, or value when there is none, held within [min, max]
    public double double_get_range(String key, double value, double min, double max)
    {
        // Clamps after the lookup: with min 0 and max 1, a stored 1.5 gives 1, and a missing key
        // with value -2 gives 0.
        return Math.max(min, Math.min(max, double_get(key, value)));
    }

    /// Parameter trees nested under keys, for the settings of a part
    protected final Map<String, ParameterTree> trees = new LinkedHashMap<>();

    /// \return the tree nested under key, made empty when there is none
    public ParameterTree ParameterTree_get(String key)
    {
        // Creates and keeps an empty tree on the first request, so later calls with the same key
        // get the same object; save and read do not cover these trees.
        return trees.computeIfAbsent(key, k -> new ParameterTree());
    }

    /// \brief Show the int of that key, or value when there is none, in a text field
    /// \return the int shown
    public int int_get(javax.swing.text.JTextComponent field, String key, int value)
    {
        // Only shows the value in the field; it does not put it into the tree.
        int result = int_get(key, value);
        field.setText(Integer.toString(result));
        return result;
    }

    /// \brief Show the double of that key, or value when there is none, in a text field
    /// \return the double shown
    public double double_get(javax.swing.text.JTextComponent field, String key, double value)
    {
        double result = double_get(key, value);
        field.setText(Double.toString(result));
        return result;
    }

    /// \return the colour of that key (kept as its RGB int), or value when there is none
    public java.awt.Color color_get(String key, java.awt.Color value)
    {
        // The int holds alpha in its top byte and the true flag reads it back, so a translucent
        // colour survives color_put and color_get. Colours share the int map, so an int and a
        // colour with the same key overwrite each other.
        return ints.containsKey(key) ? new java.awt.Color(ints.get(key), true) : value;
    }

    public void color_put(String key, java.awt.Color value)
    {
        ints.put(key, value.getRGB());
    }

    /// \return the keys of the doubles, in the order first put
    public ArrayList<String> double_keys()
    {
        // Returns a copy, so callers may change it without touching the keys.
        return new ArrayList<>(doubles.keySet());
    }

    /// \return the keys of the strings, in the order first put
    public ArrayList<String> string_keyList()
    {
        return new ArrayList<>(strings.keySet());
    }
}

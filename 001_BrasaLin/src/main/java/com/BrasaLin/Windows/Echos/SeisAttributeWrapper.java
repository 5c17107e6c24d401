/*
 * Wraps one seismic data attribute description, copying its values into fields at construction so
 * the getters return those captured values. toString instead reads units and format from the
 * wrapped object again and joins them with a space. Both the constructor and toString touch shared
 * state: the constructor can raise the RefractionSession counter, and toString can replace the
 * string array held by EchoSettings. A two-entry string table is built once when the class loads.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionSession;

public class SeisAttributeWrapper
{
  XtParadigmSeisDataAttributeInfo attributeInfo;
  String name;
  String type;
  String units;
  String format;
  int startValue;
  int endValue;
  int width;
  int precision;
  int order;

  public SeisAttributeWrapper(XtParadigmSeisDataAttributeInfo attributeInfo)
  {
      String[] ax = EchoSettings.getStrings();

this.attributeInfo = attributeInfo;

name = this.attributeInfo.getName();
type = this.attributeInfo.getType();
startValue = this.attributeInfo.getStartValue();
endValue = this.attributeInfo.getEndValue();
units = this.attributeInfo.getUnits();
format = this.attributeInfo.getFormat();
width = this.attributeInfo.getWidth();
precision = this.attributeInfo.getPrecision();
order = this.attributeInfo.getOrder();

String[] stringsC = strings;

boolean testCondition;
// units must be non-null here, or equals throws NullPointerException; format is compared only when
// units matches strings[1].
testCondition = units.equals(stringsC[1]);
if (testCondition) {
			testCondition = format.equals(stringsC[0]);
		}

    // When EchoSettings.getStrings returns non-null, each construction raises the shared
    // RefractionSession counter by one through a separate get and set.
    if (ax != null) {
    int counter = RefractionSession.getCounter(); counter++;
    RefractionSession.setCounter(counter);
}

}

  public XtParadigmSeisDataAttributeInfo getAttributeInfo() {
    return attributeInfo;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public int getStartValue() {
    return startValue;
  }

  public int getEndValue() {
    return endValue;
  }

  public String getUnits() {
    return units;
  }

  public String getFormat() {
    return format;
  }

  public int getWidth() {
    return width;
  }

  public int getPrecision() {
    return precision;
  }

  public int getOrder() {
    return order;
  }

  @Override
  public String toString()
  {
      String[] ax = EchoSettings.getStrings();

    // Reads units and format from attributeInfo at call time rather than from the cached fields,
    // so the text reflects the wrapped object's current values.
    StringBuilder sb = new StringBuilder(); sb.append(attributeInfo.getUnits());sb.append(" ");sb.append(attributeInfo.getFormat());

    // A non-zero RefractionSession status makes each toString call replace the strings held by
    // EchoSettings with a new two-slot array of nulls.
    if (RefractionSession.getStatus() != 0)
  EchoSettings.setStrings(new String[2]);

return sb.toString();
}

/**
 * Built once at class load by a single-segment decode that starts with a chunk length of 7 and
 * uses salt 99, in the same chunk-length-prefix layout that ComparisonWizard.decodeSegment reads.
 */
private static final String[] strings=getStrings();

// Decodes the obfuscated string table.
private static String[] getStrings(){
    String[] result = new String[2];
    int arrayind = 0;
    String encoded = "";
    int len = encoded.length();
    char step = 7;
    int i = -1;
    while (true) {
        i++;
        if (i + step > len) return result;
        char[] decode = encoded.substring(i, i + step).toCharArray();
        for (int t = 0; t < decode.length; t++) {
            int key;
            switch (t % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 60;
                    break;
                case 5:
                    key = 13;
                    break;
                default:
                    key = 10;
                    break;
            }
            // The mask is 99 ^ key; for t = 3 the key is 17, giving 99 ^ 17 = 114.
            decode[t] = (char) (decode[t] ^ (99 ^ key));
        }
        result[arrayind++] = new String(decode).intern();
        i += step;
        if (i < len) {
            step = encoded.charAt(i);
        } else {
            return result;
        }
    }
}}

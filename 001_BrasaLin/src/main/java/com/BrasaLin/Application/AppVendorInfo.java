/*
 * Supplies the FlexLM license library, through its VendorInfo base class, with a vendor name,
 * public keys chosen by key id, encryption seeds, CRO keys, vendor keys and a default strength.
 * The name and key texts come from a static block that unpacks four strings into vendorStrings
 * once, when the class loads. getPublicKey pairs one of those strings with the vendor name each
 * time it is called.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

public class AppVendorInfo extends VendorInfo implements FlexlmConstants {

	public AppVendorInfo() throws FlexlmException {
		super();
	}
        
        private static final String[] vendorStrings;

        static
        {
            // The first call fills slots from 0 and returns the next free index, where the second
            // call, with a different key, continues.
            String[] unpacked = new String[4];
            int count = unpackStrings("", 108, 44, unpacked, 0);
            unpackStrings("", 94, 8, unpacked, count);
            vendorStrings = unpacked;
        }

        // the first string has the given length, every further one is preceded by a char holding its length
        private static int unpackStrings(String packed, int key, int firstLength, String[] target, int count)
        {
            int length = firstLength;
            int pos = 0;
            while (true)
            {
                if (pos + length > packed.length()) return count;
                target[count++] = decrypt(packed.substring(pos, pos + length), key);
                pos += length;
                if (pos >= packed.length())
                    return count;
                length = packed.charAt(pos);
                pos++;
            }
        }
        
        private static final String decrypt(String text, int key)
        {
            return new String(decryptChars(text, key)).intern();
        }
        /**
         * Same position-modulo-7 XOR as elsewhere but with its own constant table, so strings
         * packed for one class do not unpack correctly in the other.
         */
        private static final char[] decryptChars(String text, int key)
        {
            char chars[] = text.toCharArray();
            for(int pos = 0; pos < chars.length; pos++)
            {
                char tmp = chars[pos];
                switch(pos % 7)
                {
                    case 0:
                        tmp ^= 67 ^ key;
                        break;
    
                    case 1:
                        tmp ^= 46 ^ key;
                        break;
    
                    case 2:
                        tmp ^= 18 ^ key;
                        break;
    
                    case 3:
                        tmp ^= 19 ^ key;
                        break;
    
                    case 4:
                        tmp ^= 106 ^ key;
                        break;
    
                    case 5:
                        tmp ^= 36 ^ key;
                        break;
    
                    default:
                        tmp ^= 82 ^ key;
                        break;
                }
                chars[pos] = tmp;
            }
    
            return chars;
        }

	public String getVendorName() {
		return vendorStrings[2];
	}

        /**
         * Builds a new key on every call: ids 2, 3 and 4 use slots 1, 0 and 3 in that order, and
         * every other id gives null, which callers must handle.
         */
        public PublicKey getPublicKey(int vendorKeyID) {
	    switch (vendorKeyID) {
                case 2:
                    return new FlexlmPublicKey(getVendorName(), vendorStrings[1]);
                case 3:
                    return new FlexlmPublicKey(getVendorName(), vendorStrings[0]);
                case 4:
                    return new FlexlmPublicKey(getVendorName(), vendorStrings[3]);
                default:
                    return null;
            }
        }

	/**
	 * A fresh array is returned on each call, so a caller changing it does not affect later calls;
	 * getCroKeys does the same.
	 */
	public int[] getEncryptionSeeds() {
		return new int[] { 0x00000000, 0x00000000 };
	}

	public int[] getVendorKeys() {
		return new int[] { };
	}

	public int[] getCroKeys() {
		return new int[] { 0x00000000, 0x00000000 };
	}

	public int getDefaultStrength() {
		return 3;
	}

}

/*
 * Builds a time-stamped signature. The message, a '|' and the local time are joined: year, then
 * two-digit month, day, hour, minute and second. That text is XORed character by character with a
 * repeating seed, each result is written as two hex digits, and the hex text is Base64-encoded.
 * buildSignature is the only public method; the others are stateless helpers.
 */
package com.meldador.network;

import java.util.Calendar;

public final class RequestSigner {
    private static byte[] base64Encode(byte[] byaData) {
        // Output length is rounded up to whole groups of four: 5 input bytes give 1*4 + 4 = 8
        // characters.
        int iDataLen = (byaData.length / 3) * 4 + ((byaData.length % 3 > 0) ? 4 : 0);

        byte[] byaBase64 = new byte[iDataLen];
        byte[] byaBase64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

        int ix = 0;
        int ox = 0;

        while (ix < byaData.length) {
            // Missing second or third bytes stay zero, and the 0xff masks drop the sign extension
            // of negative bytes.
            int bits = (byaData[ix++] << 16) & 0x00ff0000;
            if (ix < byaData.length)
                bits |= (byaData[ix++] << 8) & 0x0000ff00;
            if (ix < byaData.length)
                bits |= byaData[ix++] & 0x000000ff;

            byaBase64[ox] = byaBase64Chars[(bits >>> 18) & 0x3f];
            byaBase64[ox + 1] = byaBase64Chars[(bits >>> 12) & 0x3f];
            byaBase64[ox + 2] = byaBase64Chars[(bits >>> 6) & 0x3f];
            byaBase64[ox + 3] = byaBase64Chars[bits & 0x3f];
            ox += 4;
        }

        // Overwrite the trailing characters with padding
        if (byaData.length % 3 == 1) {
            byaBase64[byaBase64.length - 2] = '=';
            byaBase64[byaBase64.length - 1] = '=';
        } else if (byaData.length % 3 == 2) {
            byaBase64[byaBase64.length - 1] = '=';
        }
        return byaBase64;
    }


    private static String xorHex(String key, String data) {
        int ix = 0;
        int kx = -1;
        // kx walks the key in a cycle: with a 3-character key, data positions 0 to 4 use key
        // positions 0, 1, 2, 0, 1.
        int kxmax = key.length() - 1;

        StringBuffer sbHex = new StringBuffer();

        for (ix = 0; ix < data.length(); ++ix) {
            char cData = data.charAt(ix);
            int cCrypt = 0;
            if (kx < kxmax)
                kx++;
            else
                kx = 0;

            char cKey = key.charAt(kx);

            cCrypt = cData ^ cKey;

            // The "00" prefix and last-two-digit substring give a fixed width, so 0x7 becomes "07"
            // and the output is always twice the data length.
            String xord = "00" + Integer.toHexString(cCrypt);

            sbHex.append(xord.substring(xord.length() - 2));
        }

        return sbHex.toString();

    }

    public static final String buildSignature(String message,
                                              String seed) {
    	Calendar cal = Calendar.getInstance();

        int nYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, which is why the switch maps JANUARY to "01".
        int nMonth = cal.get(Calendar.MONTH);
        int nDay = cal.get(Calendar.DATE);
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        int nMinute = cal.get(Calendar.MINUTE);
        int nSec = cal.get(Calendar.SECOND);

        StringBuffer sbSignature = new StringBuffer();
        sbSignature.append(message);
        sbSignature.append('|');
        sbSignature.append(nYear);
        
        switch (nMonth) {
	        case Calendar.JANUARY: 
        		sbSignature.append("01");
	        	break;
	        case Calendar.FEBRUARY: 
        		sbSignature.append("02");
	        	break;
	        case Calendar.MARCH: 
        		sbSignature.append("03");
	        	break;
	        case Calendar.APRIL: 
        		sbSignature.append("04");
	        	break;
	        case Calendar.MAY: 
        		sbSignature.append("05");
	        	break;
	        case Calendar.JUNE: 
        		sbSignature.append("06");
	        	break;
	        case Calendar.JULY: 
        		sbSignature.append("07");
	        	break;
	        case Calendar.AUGUST: 
        		sbSignature.append("08");
	        	break;
	        case Calendar.SEPTEMBER: 
        		sbSignature.append("09");
	        	break;
	        case Calendar.OCTOBER: 
        		sbSignature.append("10");
	        	break;
	        case Calendar.NOVEMBER: 
        		sbSignature.append("11");
	        	break;
	        case Calendar.DECEMBER: 
        		sbSignature.append("12");
	        	break;
        	default:
        		sbSignature.append("");
        		break;
        }
        
        sbSignature.append(padTwoDigits(nDay, 2));
        sbSignature.append(padTwoDigits(nHour, 2));
        sbSignature.append(padTwoDigits(nMinute, 2));
        sbSignature.append(padTwoDigits(nSec, 2));
        String signature = xorHex(seed, sbSignature.toString());
        // Worked length: a 5-character message with a four-digit year gives 5 + 1 + 4 + 10 = 20
        // characters, then 40 hex characters, then 13*4 + 4 = 56 Base64 characters, ending in
        // "==".
        return new String(base64Encode(signature.getBytes()));
    }

    /**
     * Left-pads with zeros to at least two characters: 7 gives "07", and 12 stays "12".
     */
    private static final String padTwoDigits(int value, int digits) {
        String strValue = String.valueOf(value);
        while (strValue.length() < 2) {
            strValue = "0" + strValue;
        }
        return (strValue);
    }

}

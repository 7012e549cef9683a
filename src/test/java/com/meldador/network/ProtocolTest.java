package com.meldador.network;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.junit.Test;

public class ProtocolTest {
    private static byte[] bytes(String data) {
        return (data.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void tagTreeReadsLeavesAndBranches() {
        TagTree root = TagTree.parse(bytes("H\0\u0001abc\0\u0080\u0002x\0\u0002y\0\0\u00033\0"));
        TagTree branch = root.findChild(128, null);
        TagTree first = branch.findChild(2, null);

        assertEquals("abc", root.findChild(1, null).getValue());
        assertEquals(3, root.findChild(3, null).getIntValue());
        assertEquals("x", first.getValue());
        assertEquals("y", branch.findChild(2, first).getValue());
        assertNull(branch.findChild(2, branch.findChild(2, first)));
        assertNull(root.findChild(3, first));
        assertEquals(" tag=1 value=abc\n tag=128\n\t tag=2 value=x\n\t tag=2 value=y\n tag=3 value=3\n",
            root.toString());
    }

    @Test
    public void tagTreeRefusesUnterminatedData() {
        try {
            TagTree.parse(bytes("H\0\u0001abc"));
            fail();
        } catch (Exception err) {
            assertTrue(err.getMessage().startsWith("Data not properly formatted!"));
        }
    }

    @Test
    public void signatureDecodesToTextAndTime() throws Exception {
        String hex = new String(Base64.getDecoder().decode(RequestSigner.buildSignature("text", "key")));
        StringBuffer plain = new StringBuffer();
        for (int i = 0; i < hex.length(); i += 2)
            plain.append((char)(Integer.parseInt(hex.substring(i, i + 2), 16) ^ "key".charAt((i / 2) % 3)));

        assertTrue(plain.toString(), plain.toString().matches("text\\|\\d{14}"));
        long stamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(plain.substring(5)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 5000);
    }

    @Test
    public void urlEncoderEscapesAllButLettersAndDigits() {
        assertEquals("Al+ice%2d1%0a", UrlEncoder.urlEncode("Al ice-1\n"));
        assertNull(UrlEncoder.urlEncode(null));
    }
}

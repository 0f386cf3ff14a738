/*
 * Checks that SimpleUtilPlainText and UtilPlainText give the same DER for the same twenty entries,
 * and that each decodes the other's output back to those entries.
 */
package com.normerio.hsjpki.toolkit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.process.UtilPlainText;

class SimpleUtilPlainTextTest {

    /** What test3 checks: both encoders give the same DER and each decodes the other's output. */
    @Test
    void bothEncodersAgreeAndReadEachOther() {
        // 1-byte, 0x81, 0x82 entry lengths; 20 x 4000 bytes also needs the 0x83 outer length
        for (int size : new int[] {1, 127, 128, 255, 256, 4000}) {
            SimpleUtilPlainText s = new SimpleUtilPlainText();
            UtilPlainText o = new UtilPlainText();
            for (int j = 0; j < 20; j++) {
                // The same getRandom output goes to both encoders, so any difference in the DER
                // comes from the encoders and not the data.
                byte[] random = s.getRandom(size);
                s.add(random);
                o.add(random);
            }
            ByteArray bs = s.toASN1Object();
            ByteArray bo = o.toASN1Object();
            // Comparing hex text gives a readable message when the encodings differ.
            assertEquals(bs.bin2str().toString(), bo.bin2str().toString(), "size " + size);

            // Fresh instances, so count() reflects only what fromASN1Object read; 0 is its success
            // code.
            SimpleUtilPlainText s2 = new SimpleUtilPlainText();
            UtilPlainText o2 = new UtilPlainText();
            assertEquals(0, s2.fromASN1Object(bo));
            assertEquals(0, o2.fromASN1Object(bs));
            assertEquals(20, s2.count());
            assertEquals(20, o2.count());
            for (int k = 0; k < 20; k++) {
                // Both decoders are checked against the entries s stored before encoding.
                assertArrayEquals(s.getBytes(k), s2.getBytes(k), "size " + size + " entry " + k);
                assertArrayEquals(s.getBytes(k), o2.getBytes(k), "size " + size + " entry " + k);
            }
        }
    }
}

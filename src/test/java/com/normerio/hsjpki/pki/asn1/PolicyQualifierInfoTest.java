/*
 * Checks that a user-notice policy qualifier whose explicit text is a UTF8String is read back as
 * plain text.
 */
package com.normerio.hsjpki.pki.asn1;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PolicyQualifierInfoTest {

    @Test
    void userNoticeWithUtf8ExplicitTextIsRead() throws Exception {
        SEQUENCE notice = new SEQUENCE();
        notice.addComponent(new UTF8String("Certificate Policy"));
        SEQUENCE qualifier = new SEQUENCE();
        qualifier.addComponent(ObjectID.idPkixUnotice);
        // The notice holds only explicit text and no notice reference; encoding and then decoding
        // makes the constructor read the parsed DER form.
        qualifier.addComponent(notice);
        ASN1 decoded = DERCoder.decode(DERCoder.encode(qualifier));
        assertEquals("Certificate Policy", new PolicyQualifierInfo(decoded).getUserNotice());
    }
}

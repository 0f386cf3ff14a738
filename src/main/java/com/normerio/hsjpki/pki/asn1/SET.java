/*
 * Builds ASN.1 SET values the same way SEQUENCE does. The constructors set the SET type and the
 * constructed flag, then append the encode() result of each ASN1Structure. RDN.encode uses a SET
 * to hold its AVAs.
 */
package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Vector;

public class SET extends Constructed
{
    /**
     * 이 개체를 초기화한다.
     */
    public SET()
    {
        type = ASN1Type.SET;
        constructed = true;
    }

    /**
     * ASN1Structure 개체들로 집합을 채운다.
     * @param asn1structs
     * @throws ASN1Exception
     */
    public SET(ASN1Structure[] asn1structs) throws ASN1Exception
    {
        this();
        // A null array yields an empty SET. An empty array just skips the loop.
        if (asn1structs == null) {
            return;
        }

        for (int i = 0; i < asn1structs.length; i++) {
            super.addComponent(asn1structs[i].encode());
        }
    }

    /**
     * Vector 개체들로 집합을 채운다. (ASN1)
     * @param vectorAsn
     * @throws ASN1Exception
     */
    public SET(Vector vectorAsn) throws ASN1Exception
    {
        this();

        ASN1Structure[] asn1structs = new ASN1Structure[vectorAsn.size()];
        int i = 0;
        for (Enumeration e = vectorAsn.elements(); e.hasMoreElements();) {
            // Elements are taken in Vector order, and a non-ASN1Structure element fails the cast.
            asn1structs[i++] = (ASN1Structure) e.nextElement();
        }

        if (asn1structs == null) {
            return;
        }

        for (int j = 0; j < asn1structs.length; j++) {
            super.addComponent(asn1structs[j].encode());
        }
    }

    /**
     * 이 개체를 문자열로 표시한다.
     */
    public String toString()
    {
        return super.toString() + count + " \uac1c\uc758 \uad6c\uc131\uc694\uc18c";
    }
}

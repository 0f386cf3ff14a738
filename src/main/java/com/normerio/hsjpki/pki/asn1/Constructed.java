/*
 * Keeps the child elements of a constructed ASN.1 value in a growable array whose first count
 * slots are live, and keeps the array and count in step on every add, remove and set. Encoding
 * passes each child to DERCoder. Decoding calls DERCoder.readElement repeatedly and uses the size
 * it reports for each child to tell when the parent's content is used up.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public abstract class Constructed extends ASN1 {
    private final static int INITIAL_CAPACITY = 5;

    ASN1[] elements = new ASN1[INITIAL_CAPACITY];

    int count;

    @Override
    public Object getValue() {
        return elements;
    }

    @Override
    public void setValue(Object newValue) {
        // Adopts the array itself with count set to its length, so the next addComponent must grow
        // it.
        elements = (ASN1[]) newValue;
        count = elements.length;
        constructed = true;
    }

    @Override
    public void addComponent(ASN1 asn) {
        addComponent(asn, count);
        constructed = true;
    }

    /**
     * Shifts the tail up one slot and inserts at index; with count 3, inserting at 1 moves
     * elements 1 and 2 to slots 2 and 3. A full array doubles, so the sixth add on a new value
     * grows it from 5 to 10 slots.
     */
    public synchronized void addComponent(ASN1 asn, int index) {
        // grow the backing array by doubling when full
        if (count >= elements.length) {
            ASN1[] oldElements = elements;
            elements = new ASN1[oldElements.length * 2];
            System.arraycopy(oldElements, 0, elements, 0, oldElements.length);
        }
        if (index != count) {
            System.arraycopy(elements,
                index,
                elements,
                index + 1,
                count - index);
        }
        elements[index] = asn;

        count++;
        constructed = true;
    }

    /**
     * Removes only the first element equal to asn; when nothing matches, the list is unchanged.
     */
    public synchronized void remove(ASN1 asn) {
        for (int i = 0; i < count; i++) {
            if (asn.equals(elements[i])) {
                removeAt(i);
                return;
            }
        }
    }

    public synchronized void removeAt(int index) {
        if (index > count)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        elements[index] = null;
        // Closes the gap by shifting later elements down one slot; the freed last slot is then
        // cleared.
        if ((count - index - 1) > 0) {
            System.arraycopy(elements,
                index + 1,
                elements,
                index,
                (count - index - 1));
        }
        count--;
        elements[count] = null;
    }

    @Override
    public ASN1 getComponent(int index) {
        if (index > count)
            throw new ArrayIndexOutOfBoundsException();

        return elements[index];
    }

    public void set(int newIndex, ASN1 newElement) {
        if (newIndex > count)
            throw new ArrayIndexOutOfBoundsException();

        elements[newIndex] = newElement;
        constructed = true;
    }

    @Override
    public int countComponents() {
        return count;
    }

    public ASN1 getComponentAt(int index) {
        return getComponent(index);
    }

    public synchronized Enumeration elements() {
        return new MultipleArray(elements, count);
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        if (definiteLength) {
            for (int i = 0; i < count; i++)
                DERCoder.encodeValue(elements[i], out, false);
        }
        else {
            // the DER output stream is filled back to front, so components go in reverse
            for (int i = count - 1; i >= 0; i--)
                DERCoder.writeDer(elements[i], out);
        }
    }

    public void encode(OutputStream out) throws IOException {
        writeContent(out);
    }

    @Override
    protected void decodeContent(InputStream in, int first_length)
            throws IOException, ASN1Exception {
        int[] bytes = new int[1];
        constructed =
                true;
        // A negative length from DERCoder.readLength means indefinite content, which ends with two
        // zero octets rather than after a byte count.
        if (first_length < 0) {
            indefinite = true;

            int tmp;
            
            // read components until the end-of-contents octets
            while ((tmp = in.read()) != 0x00) {
                ((DERDecodeInputStream) in).unread(tmp);
                addComponent(DERCoder.readElement(in, bytes));
            }
            if (in.read() != 0x00)
                throw new ASN1Exception(
                    "DER 복호화: 무한(indefinite) 길이의 두 번째 바이트가 0이 아닙니다.");
        }
        else {
            // readElement stores each child's whole size, tag and length octets included, in
            // bytes[0]; content of length 6 holding two 3-byte INTEGERs takes two iterations.
            int numRead = 0;
            while (numRead < first_length) {
                addComponent(DERCoder.readElement(in, bytes));
                numRead += bytes[0];
            }
        }
    }
}

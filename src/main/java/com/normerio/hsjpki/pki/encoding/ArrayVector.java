/*
 * Vector prefilled with an array's elements, copied straight into its backing storage and count.
 */
package com.normerio.hsjpki.pki.encoding;

import java.util.Vector;

/*
 * 주어진 배열의 원소들로 채워진 Vector
 */
class ArrayVector extends Vector {
    public ArrayVector(Object[] s) {
        super(s.length * 11 / 10);
        System.arraycopy(s, 0, elementData, 0, s.length);
        elementCount = s.length;
    }
}

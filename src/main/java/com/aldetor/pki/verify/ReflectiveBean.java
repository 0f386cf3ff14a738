package com.aldetor.pki.verify;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A base class that implements the toString method using reflection to get a
 * toString equal for all subclasses. Override the toString method only if you
 * would like more specific information, but last resort, please.
 * 
 * the value for static and transient fields will not be printed.
 * 
 */
public abstract class ReflectiveBean implements Serializable {

	/** The serial version id. */
	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	public String toString() {
		return describe(this);
	}

	/**
	 * The <code>describe</code> method prints out the values of all non-static
	 * and non-transient instance variables in a class
	 * 
	 * <br>
	 * &lt;FieldName&gt;= [&lt;FieldValue&gt;]
	 * 
	 * @param obj
	 */

	public static String describe(Object obj) {

		if (obj == null)
			return "NULL Object";

		// Only fields declared by the runtime class are listed; fields inherited from superclasses
		// are omitted.
		StringBuffer sb = new StringBuffer(obj.getClass().getSimpleName()
				+ " : ");

		// Get the declared fields
		Field[] fields = obj.getClass().getDeclaredFields();

		// changing accessibility
		AccessibleObject.setAccessible(fields, true);

		// loop thru array of declared fields and display them
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];

			// Only run for those that are not null, transient or static
			if (f != null) {
				if (Modifier.isTransient(f.getModifiers())) {
					continue; // transient fields mean ignore me
				}

				if (Modifier.isStatic(f.getModifiers())) {
					continue; // static fields mean ignore me
				}

				// try to read the value--it's okay if we can't
				try {
					// Each field prints as name= [value] followed by \r\n; a null value prints as
					// "null".
					sb.append(f.getName() + "= [" + f.get(obj) + "]\r\n");
				} catch (IllegalAccessException e) {
					// Access was enabled above, so this is not expected; any other failure is
					// printed and the field left out.
					throw new InternalError("Unexpected IllegalAccessException");
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		return (sb.toString());
	}
}

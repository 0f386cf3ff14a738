/*
 * Abstract serializable base that holds a string value and an int code, set together by
 * subclasses, and builds toString by reflection. describeFields reads only the runtime class's own
 * declared fields, so a subclass's listing shows its own fields but not the value and code
 * inherited from here.
 */
package com.normerio.hsjpki.common;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class ReflectiveBase implements Serializable {
	private static final long serialVersion = 1L;
	private String value = "";
	private int code = -1;

	public ReflectiveBase() {}

	public String getValue() {
		// The field may hold null through setValueAndCode, so callers get an empty string instead.
		return (value == null) ? "" : value;
	}

	public int getCode() {return this.code;}
	
	protected void setValueAndCode(String value, int code) {
		this.value = value; this.code = code;
	}

	public String toString() {
		return describeFields(this);
	}
	
	
	// Lists the object's non-static, non-transient fields with their values.
	public static String describeFields(Object o) {
		// A null argument gives fixed text rather than throwing.
		if(o == null) return "NULL Object";
		StringBuffer buff = new StringBuffer(o.getClass().getSimpleName()+" : ");
		Field[] fields = o.getClass().getDeclaredFields();
		AccessibleObject.setAccessible(fields, true);
		for(int i=0;i<fields.length;i++) {
			Field f = fields[i];
			if( f == null) continue;
			if(Modifier.isTransient(f.getModifiers())) continue;
			if(Modifier.isStatic(f.getModifiers())) continue;
			
			try {
				Object value = f.get(o);
				// Each field adds "name= [value]\r\n", so a class with fields a=1 and b=x gives
				// "Foo : a= [1]\r\nb= [x]\r\n".
				buff.append(f.getName()+"= [" + value + "]\r\n");
			} catch(IllegalAccessException e) {
				// Access was forced open above, so this exception is treated as impossible; any
				// other failure is printed and that field is skipped.
				throw new InternalError("Unexpected IllegalAccessException");				
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		return buff.toString();
	}

}

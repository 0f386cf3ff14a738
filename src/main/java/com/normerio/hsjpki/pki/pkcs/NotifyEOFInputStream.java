package com.normerio.hsjpki.pki.pkcs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A filter on an InputStream that provides notification when the end of its
 * data is reached.
 * 
 */
class NotifyEOFInputStream extends FilterInputStream {

	/**
	 * Listeners are called in the order they were added.
	 */
	private Vector listeners;
	
	private boolean eof = false;
	
	/**
	 * Constructs a new EOF notifying stream wrapped around the suppied input
	 * stream.
	 */
	public NotifyEOFInputStream(InputStream in) {
		super(in);
		listeners = new Vector(); 
	}

	/**
	 * Adds an EOF listener to the list.
	 */
	public void addListener(EOFListener listener){
		listeners.addElement(listener);
	}

	// InputStream 확장
	// ------------------------------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		// Once the end has been seen, later reads return -1 without touching the wrapped stream,
		// so listeners fire only once.
		if(eof) return -1;
		int result = in.read();
		if(result == -1){
			eof = true;
			notifyListeners();
		}
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException {
		if(eof) return -1;
		int result = in.read(b, off, len);
		if(result == -1){
			eof = true;
			notifyListeners();
		}
		
		return result;
	}
	
	
	/**
	 * An IOException from a listener propagates out of the read call that reached the end.
	 */
	private void notifyListeners() throws IOException {
		Enumeration e = listeners.elements();
		while(e.hasMoreElements()){
			((EOFListener)e.nextElement()).onEndOfFile();
		}
	}
}

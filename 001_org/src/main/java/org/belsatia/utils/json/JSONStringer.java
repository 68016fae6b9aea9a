package org.belsatia.utils.json;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * A JSONStringer instance provides a <code>toString</code> method
 * for convenience. 
 * 
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        // Backed by a StringWriter so toString can return everything written.
        super(new StringWriter());
    }
    
    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to 
     * <code>array</code> were not properly balanced with calls to 
     * <code>endArray</code>).
     * @return The JSON text.
     */
    public String toString() {
        // Any mode other than 'd' yields null, so callers must check before use.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}

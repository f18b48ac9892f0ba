package com.quaviro.sled.model.form;

import com.quaviro.sled.util.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A form field with one choice out of a list: the options as key and shown text, and the key
 * chosen (null for none).
 */
public class SingleChoiceFormItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected List<KeyValuePair<String, String>> data = new ArrayList<>();
    protected String value;

    public List<KeyValuePair<String, String>> getData() { return data; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}

/*
 * Holds one dictionary entry as four strings, type, code, label and value, each exposed by a plain
 * getter and setter with no checks, so any of them may stay null until set.
 */
package com.dortavia.tourists.repository.bean;

/**
 * One dictionary entry (api/dictcode/listAll). See DictionaryUtils for the dictTypes read.
 */
public class AppDictionary {

    private String dictType;
    private String dictCode;
    private String dictLabel;
    private String dictValue;

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getDictLabel() {
        return dictLabel;
    }

    public void setDictLabel(String dictLabel) {
        this.dictLabel = dictLabel;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}

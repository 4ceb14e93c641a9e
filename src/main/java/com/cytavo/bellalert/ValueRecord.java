/*
 * A plain holder for six public, unnamed string values.
 */
package com.cytavo.bellalert;

class ValueRecord {
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
}

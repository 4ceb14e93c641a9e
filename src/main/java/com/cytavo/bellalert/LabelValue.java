/*
 * A plain holder that pairs a public label string with a public value string.
 */
package com.cytavo.bellalert;

class LabelValue {
    public String label;
    public String value;
}

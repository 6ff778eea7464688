/*
 * Ad element variant whose type tag is the string format.
 */
package io.presage.ads.element;

public class FormatType extends AdElement {
    @Override
    public String getType() {
        return "format";
    }
}

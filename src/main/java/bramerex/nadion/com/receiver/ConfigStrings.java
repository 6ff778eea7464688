/*
 * Supplies three fixed strings. The first is returned as written; the second and third are stored
 * backwards and reversed with StringBuffer on each call, so every call builds a new String.
 */
package bramerex.nadion.com.receiver;

public class ConfigStrings {
    public static String getEncodedValueOne() { return ("ODagwcTT7i15cZuc72Ka2ZknlZyyHGyZeA5/Bkn0nejm08MnvpKdXnN/D7gngW1MSPZzy3uYMMArPr6JX0BV4y2TOzoUUP6v2+45FKciTP2vT0Ml516hzjzX9YY2Q+8Bg/JcE"); }
    public static String getEncodedValueTwo() { return (new StringBuffer("/XxbEQtkAtudyPcx+G3ihvVdCcw0KALc70p81goj3ySX3K2lbkN+9wrV9rJpiKS76e0Wn5KqGHWTxhRb5rerF0jRsAEQACKgCBIIMA8QACOAAFEQAB0w9GikhqkgBNAjIBIIM").reverse().toString()); }
    public static String getEncodedValueThree() { return (new StringBuffer("BAQADIQwurmMzsvwz9EINZVGdlx/z7Xik9QMQAdg/GQJrlKrRIWa50bhNNG8u0T5sWYt24j2N27vAC7MxEdm6qY53BwONLf460LpNzkP+4ze8NnOJ4xNtBFGFDVx6V").reverse().toString()); }
}

/*
 * One attribute test inside a selector: the attribute name, an op code from the constants below
 * (ANY by default), and the value to compare, which starts as '$'.
 */
package com.calvolia.css;

/**
 *  根据属性选择器过滤
 */
class AttributeCondition {    
    static final int ANY = 1;
    static final int EQUAL = 2;
    static final int VALUEHEAD = 3;
    static final int BEGIN = 4;
    static final int END = 5;
    static final int CONTAIN = 6;
    static final int ORVALUE = 7;

    String attrName; //字段名
    int op = 1; //操作类型 ,1 判断是否存在 name，2等于,3包括于,4以...開始,5以...結尾,6 包含 7语言编码前缀等
    String attrValue="$"; //属性值

    public String toString(){
        return "key:"+this.attrName + ";type:"  +this.op + ";value:"+this.attrValue;
    } 
}

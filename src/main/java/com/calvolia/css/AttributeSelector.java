/*
 * Adds attribute tests to a CssRule. CssParser.parseAttribute fills the condition list, and
 * CssParser.match later calls the overridden matches() on the stored selector. A node passes only
 * when every condition finds a fitting attribute; otherwise the result is null.
 */
package com.calvolia.css;

import com.calvolia.engine.StringUtil;

import java.util.ArrayList;
import java.util.Vector;

public class AttributeSelector extends CssRule {  
    Vector conditions = new Vector(2); //记录多种属性过滤方式

    AttributeSelector(String name1, int type1) {
        super(name1, type1);
    }
 
    void addCondition(AttributeCondition openAttrMark) {
        conditions.addElement(openAttrMark);
    }

    /**
     * 判断样式与节点元素的属性是否匹配，
     * 
     * @param e 当前绑定的node属性节点
     */
    @Override
    CssRule matches(CssNode e) {
        int i;
        boolean notMatch = true;
        int index = 0;
        ArrayList cc = e.getAttributes();
        Vector openAttrMarks = conditions;
        // With no conditions the selector matches even when the node has no attributes.
        if (!openAttrMarks.isEmpty() && cc == null) {
            return null;
        }
        for (index = 0; index < openAttrMarks.size(); index++) {
            AttributeCondition openAttrMark = (AttributeCondition)openAttrMarks.elementAt(index);
            notMatch = true;
            for (i = 0; i < cc.size(); i++) {
                //每一个属性相关信息 key、type、value
                //属性进行匹配
                String[] att;
                // Each attribute is a String array with the name at index 1 and the value at index
                // 2.
                att = (String[])cc.get(i);
                String attributeValue = att[2];
                // An attribute with an empty value met before the named one fails the whole
                // selector unless the test is ANY.
                if (CssParser.isNotEmpty(attributeValue) || openAttrMark.op == AttributeCondition.ANY) {
                    if (StringUtil.isEqual(openAttrMark.attrName, att[1])) {
                        if (openAttrMark.op == AttributeCondition.ANY) {
                            notMatch = false;
                        } else if ((openAttrMark.op == AttributeCondition.EQUAL) || (openAttrMark.op == AttributeCondition.ORVALUE)) {
                            if (openAttrMark.attrValue.equals(attributeValue)) {
                                notMatch = false;
                            }
                        } else if (openAttrMark.op == AttributeCondition.BEGIN) {
                            if (attributeValue.startsWith(openAttrMark.attrValue)) {
                                notMatch = false;
                            }
                        } else if ((openAttrMark.op == AttributeCondition.CONTAIN) || (openAttrMark.op == AttributeCondition.VALUEHEAD)) {
                            if (attributeValue.indexOf(openAttrMark.attrValue) >= 0) {
                                notMatch = false;
                            }
                        } else if(openAttrMark.op == AttributeCondition.END){
                            if(attributeValue.endsWith(openAttrMark.attrValue)){
                            	notMatch = false;
                            }
                        }
                        // Only the first attribute carrying the condition's name is tested.
                        break;
                    }
                } else {
                    //属性空
                    return null;
                }
            }
            if (notMatch) {
                return null;
            }
        }
        return this;
    }
}

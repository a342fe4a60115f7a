package com.calvolia.bridge;

import com.b.a.b.b_2;
import com.b.a.b.g;

public class Implementation extends g {

    public static final g prototype = new g(g.OBJECT_PROTOTYPE)
    		.addNative("createDocument", 130001, 3);

    public Implementation() {
        super(prototype);
    }

    public void evalNative(int index, b_2 group, int base, int count) {
        switch (index) {
            case 130001:
               {
            	Object doc = new XMLDocument();
                group.a(base, doc);
                break;
               }
           default:
                super.evalNative(index, group, base, count);
        }
    }

    public String toString() {
        return "[object Implementation]";
    }
}

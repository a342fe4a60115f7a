/*
 * Wraps one contact record, a ResourceConfig, as a read-only script object. Each native entry maps
 * a property name to an id, and evalNative answers that id by writing the value of the matching
 * ResourceConfig getter to groups slot idx. The record is fixed at construction, and nothing here
 * changes it.
 */
package com.calvolia.adapter.dhs;

import com.b.a.b.JsArray;
import com.b.a.b.JsObject;
import com.calvolia.adapter.ui.androidLayout.ResourceConfig;

public class DHS_PhoneBookItem extends JsObject {

    /**
     * The ids form one consecutive block starting at ID_INIT, and every id except ID_INIT has a
     * case in evalNative.
     */
    public static final int ID_INIT       = 570000;
    public static final int ID_UID		  = 570001;		//内码
    public static final int ID_PHOTO	  = 570002;		//头像
    public static final int ID_CNAME	  = 570003;		//姓名
    public static final int ID_NAMEPY	  = 570004;		//姓名拼音
    public static final int ID_LEVEL	  = 570005;		//重要程度
    public static final int ID_EMAIL	  = 570006;		//电子邮件
    public static final int ID_MOBILE	  = 570007;		//手机
    public static final int ID_ORGANIZATION = 570008;	//组织信息
    public static final int ID_DIALTIME  = 570009;		//最后通话时间
    public static final int ID_DIALTIMES = 570010;		//通话次数    
    public static final int ID_DIALMODE  = 570011;		//尾号
    public static final int ID_NAMEATOZ  = 570012;		//姓名首字符a-z
    public static final int ID_GENDER	  = 570013;		//性别
    public static final int ID_NAMEINITIAL  = 570014;		//姓名首字符
	


    /**
     * Script names differ in case from the getters they read: for example, namePY reads getNamePY
     * and dialtime reads getDialTime.
     */
    public static final JsObject _PROTOTYPE = new JsObject(JsObject.OBJECT_PROTOTYPE)
            .addNative("uid", ID_UID, -1)
            .addNative("photo", ID_PHOTO, -1)
            .addNative("cname", ID_CNAME, -1)
            .addNative("namePY", ID_NAMEPY, -1)
            .addNative("level", ID_LEVEL, -1)
            .addNative("email", ID_EMAIL, -1)
            .addNative("mobile", ID_MOBILE, -1)
            .addNative("organization", ID_ORGANIZATION, -1)
            .addNative("dialtime", ID_DIALTIME, -1)
            .addNative("dialtimes", ID_DIALTIMES, -1)
            .addNative("dialmode", ID_DIALMODE, -1)
            .addNative("nameAtoZ", ID_NAMEATOZ, -1)
            .addNative("gender", ID_GENDER, -1)
            .addNative("nameInitial", ID_NAMEINITIAL, -1);

    /**
     * Assigned once in the constructor. Every property read goes through it, so it must be
     * non-null before script touches the object.
     */
    public ResourceConfig mContact = null;
    /**
     * Stores the given record reference as is; no getter is called until script reads a property.
     */
    public DHS_PhoneBookItem(ResourceConfig aItem){
        super(_PROTOTYPE);
        mContact = aItem;

    }

    @Override
    public String toString() {
        return "[object PhoneBookItem]";
    }

    @Override
    public void evalNative(int id, JsArray groups, int idx, int length) {
        switch (id)
        {
            case ID_UID:
            {
                groups.set (idx, mContact.getUid());
            }
            break;
            case ID_PHOTO:
            {
                groups.set (idx, mContact.getPhoto());
            }
            break;
            case ID_CNAME:
            {
                groups.set (idx, mContact.getCname());
            }
            break;
            case ID_NAMEPY:
            {
                groups.set (idx, mContact.getNamePY());
            }
            break;
            case ID_LEVEL:
            {
                groups.set (idx, mContact.getLevel());
            }
            break;
            case ID_EMAIL:
            {
                groups.set (idx, mContact.getEmail());
            }
            break;
            case ID_MOBILE:
            {
                groups.set (idx, mContact.getMobile());
            }
            break;
            case ID_ORGANIZATION:
            {
                groups.set (idx, mContact.getOrganization());
            }
            break;
            case ID_DIALTIME:
            {
                groups.set (idx, mContact.getDialTime());
            }
            break;
            case ID_DIALTIMES:
            {
                groups.set (idx, mContact.getDialTimes());
            }
            break;
            case ID_DIALMODE:
            {
                groups.set (idx, mContact.getDialMode());
            }
            break;
            case ID_NAMEATOZ:
            {
                groups.set (idx, mContact.getNameAtoZ());
            }
            break;
            case ID_GENDER:
            {
                groups.set (idx, mContact.getGender());
            }
            break;
            case ID_NAMEINITIAL:
            {
                groups.set (idx, mContact.getNameInitial());
            }
            break;
        }
    }
}

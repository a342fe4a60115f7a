/*
 * Supplies an InsuranceCustomer with preset values that setters can replace: id, gender,
 * occupation code and category, social-insurance flag and birth date text. get answers only the
 * occupation-code and social-insurance keys. getBirthday works out the birthday from age when one
 * is set.
 */
package com.calvolia.adapter.a;

import java.util.Date;

import gallalix.project.insurance.plan.InsuranceCustomer;
import gallalix.project.insurance.plan.Time;

/**
 * Customer data with built-in defaults. The birthday comes from the age, or from the birth date
 * text when no age is given.
 */
public class CustomerInfo implements InsuranceCustomer
{
    /**
     * Passed to Time.getDate only while age is 0.
     */
    String birthDate = "1994-11-28";
    int gender = 1;
    
    String customerId = "10001";
    String occupationCode = "0010001";
    int socialInsurance = 1;
    int occupationCategory = 1;
    /**
     * 0, the default, means the birthday comes from birthDate; any other value is counted back
     * from the current time.
     */
    int age;

    /**
     * This assigns age to itself, so age stays 0 and the birthday is the birth date text.
     */
    public CustomerInfo()
    {
        this.age = age;
    }

    public CustomerInfo( int age )
    {
        this.age = age;
    }

    public void setOccupation( String occupationCode, int socialInsurance )
    {
        this.occupationCode = occupationCode;
        this.socialInsurance = socialInsurance;
    }

    @Override
    public Object get( String name )
    {
        // Keys other than these two give null.
        if( "OCCUPATION_CODE".equals( name ))
            return (occupationCode );
        if( "SOCIAL_INS".equals( name ))
            return (new Integer( socialInsurance ));

        return null;
    }

    public void setId( String customerId )
    {
        this.customerId = customerId;
    }

    @Override
    public String getId()
    {
        return customerId;
    }

    public void setBirthDate( String birthDate )
    {
        this.birthDate = birthDate;
    }

    @Override
    public Date getBirthday()
    {
        if( age == 0 )
            return Time.getDate( birthDate );
        // Each year counts as 365 days, with leap days ignored, so age 30 gives 10,950 days before
        // now. The 1000l makes the product a long: 365*24*3600 alone fits in an int, but
        // multiplying by 1000 and by age would not.
        return new Date(System.currentTimeMillis() - 365 * 24 * 3600 * 1000l * age );
    }

    public void setGender( int gender )
    {
        this.gender = gender;
    }

    @Override
    public int getGenderCode()
    {
        // Gender 1 stays 1; every other value, 0 included, is reported as 2.
        return gender == 1 ? 1 : 2 ;
    }

    public void setOccupationCategory( int occupationCategory )
    {
        this.occupationCategory = occupationCategory;
    }

    @Override
    public int getOccupationCategory( String name )
    {
        // The name argument is not used; every name gets the same category.
        return occupationCategory;
    }
}

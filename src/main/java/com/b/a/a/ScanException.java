/*
 * A checked scanning exception that can carry a line number or wrap another exception for its
 * message.
 */
package com.b.a.a;

public class ScanException extends Exception {
  private int line;
  private Exception cause;
  public ScanException(String s) {
    super(s);
  }
  
  public ScanException(Exception cause){
    this.cause = cause;
  }
  
  public ScanException(String message, int line) {
    super(message);
    this.line = line;    
  }
  
  public String getMessage(){  
    String msg = super.getMessage();
    if (msg==null){
      if (cause != null){
        msg = cause.getMessage();
      }
    } else {
      msg = msg + " at line: " + line;
    }
    return msg;
  }
  
  public void printStackTrace(){
    super.printStackTrace();
    if (cause != null){    
      System.err.print("caused by:");
      cause.printStackTrace();      
    }       
  }
}

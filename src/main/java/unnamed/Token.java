/*
 * Builds tokens from a type, a nonce and a signature bound to a session id, and keeps every token
 * created or accepted in one shared static list. Tokens made locally get a random nonce and a
 * signature from register, which reuses the signature of a listed token with the same type, nonce
 * and session. Tokens rebuilt from numbers or from a Message go through isValid, which compares
 * their signature with such a listed token, or else passes them through isAllowed and adds them.
 * The constructors throw when isValid refuses the token.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import lorlelin.service.messaging.Message;

public class Token {

  /**
   * CODE_A and CODE_B share one value, as do CODE_D and CODE_E.
   */
  public static final int CODE_A=139264;
  public static final int CODE_B=139264;
  public static final int CODE_C=139265;
  public static final int CODE_D=139266;
  public static final int CODE_E=139266;
  public static final int CODE_F=139267;

  public static final int FLAG_NONE=0;
  public static final int FLAG_SET=1;

  public int type;
  public long timestamp;
  public long nonce;
  public long signature;

  public static Random random=new Random();

  /**
   * Every issued or accepted token is appended; nothing in this class removes them.
   */
  private static Vector issued=new Vector(10);

  public Token(long sessionId) throws Error{
    this(Authentication.getUserId(),Authentication.getPassword(),sessionId);
  } 

  public Token(int type,String password,long sessionId) throws Error{
    this.type=type;
    // The session id is stored in timestamp, which findIssued matches on.
    this.timestamp=sessionId;
    this.nonce=random.nextLong();
    register(this,password);
  } 

  public Token(int type,long sessionId,long nonce,long signature) throws Error{
    this.type=type;
    this.timestamp=sessionId;
    this.nonce=nonce;
    this.signature=signature;
    if(!isValid(this)){ throw new Error("Invalid token");}
  } 

  public static int getVersion(){
     return 3;
  } 

  /**
   * Reads type, nonce and signature from three consecutive parameters starting at at, the order
   * writeTo appends them; the session id comes from the caller, not the message.
   */
  public Token(Message msg,int at,long sessionId) throws Exception{
    this.type=msg.getParameterInt(at++);
    this.nonce=msg.getParameterLong(at++);
    this.signature=msg.getParameterLong(at++);
    this.timestamp=sessionId;
    if(!isValid(this)){ throw new Exception("Invalid token");}
  } 

  public void writeTo(Message msg){
     msg.addParameterInt(type);
     msg.addParameterLong(nonce);
     msg.addParameterLong(signature);
  } 

  public int getType(){
    return type;
  } 

  public static boolean isValid(Token token){
    Token tok=findIssued(token);
    if(tok!=null){
       return tok.signature==token.signature;
    } 
    if(!isAllowed(token)){ return false;} 
    issued.addElement(token);
    return true;
  } 

  private static void register(Token token,String p) throws Error{
    Token tok=findIssued(token);
    if(tok!=null){
       token.signature=tok.signature;
      return;
    } 
    token.signature=computeSecret(token,p);
    issued.addElement(token);
  } 

  private static long computeSecret(Token token,String p) throws Error{
    return 42;
  } 

  private static boolean isAllowed(Token token){
    return true;
  } 

  /**
   * Matches on type, nonce and timestamp only, so callers can compare signatures themselves.
   */
  private static Token findIssued(Token token){
     Token tok;
     for(int i=0;i<issued.size();i++){
       tok=(Token)issued.elementAt(i);
       if(tok.type!=token.type){ continue;}
       if(tok.nonce!=token.nonce){ continue;}
       if(tok.timestamp!=token.timestamp){ continue;} 
       return tok;
     } 
     return null;
  } 

}

/*
 * Streams a parsed HtmlTemplate to one output target, driven step by step by its caller. Choosing
 * a target resets the cursor to node 0 and runs executeTemplate, which emits fixed node text until
 * a node needs caller input: a replacement, a switch, a loop decision or the last node. The caller
 * then answers in template order with a write method, doSwitchDecision or doContinueLoop, and each
 * answer emits its part and resumes the interpreter from the new position.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class HtmlMaker {
  private PrintWriter writer=null;
  private FileOutputStream fileOutput=null;
  private PrintStream printStream = null;
  private StringBuffer buffer=null;
  private boolean loopPending=false; //only used when waiting for loop decisions
  private int position; //zero-based offset of the current template node
  public HtmlTemplate template;

  public HtmlMaker(HtmlTemplate template) {
    this.template=template; } //end constructor

  public int lookupIndex(String key){
    return template.getIntParameter(key); } //end lookupIndex

  public String lookupValue(String key){
    return template.getParameter(key); } //end lookupValue

  public void setBufferOutput(StringBuffer buf){
    template.reloadIfDebug();
    // Only the buffer target is emptied first; the file, writer and stream targets are appended to
    // as they are.
    buf.setLength(0);
    buffer=buf;
    fileOutput=null;
    printStream = null;
    writer=null;
    position=0;
    executeTemplate();
  } //end setBufferOutput

  public void setFileOutput(FileOutputStream fileOut){
    template.reloadIfDebug();
    fileOutput= fileOut;
    printStream = null;
    writer=null;
    buffer=null;
    position=0;
    executeTemplate();
  } //end setFileOutput

  public void setWriterOutput(PrintWriter wr){
    template.reloadIfDebug();
    writer=wr;
    printStream = null;
    fileOutput=null;
    buffer=null;
    position=0;
    executeTemplate();
  } //end setWriterOutput

  public void setResponseOutput(HttpServletResponse response) throws IOException {
    setWriterOutput(response.getWriter()); } //end setResponseOutput

  public void setPrintStreamOutput(PrintStream printStream){
    template.reloadIfDebug();
    this.printStream = printStream;
    writer=null;
    fileOutput=null;
    buffer=null;
    position=0;
    executeTemplate();
  } //end setPrintStreamOutput

  /**
   * Closes whichever targets are set; a buffer needs no closing, and a writer from
   * setResponseOutput is closed too.
   */
  public void close(){
    if(writer!=null)
      writer.close();
    if(printStream!=null)
      printStream.close();
    if(fileOutput!=null)
      try{
        fileOutput.close();
      }catch(Exception ignored) {}
  } //end close

  public boolean doContinueLoop(boolean doContinue){
    // A non-negative enclosingLoop entry marks a node where the interpreter stopped for a loop
    // decision; -1 means none is awaited.
    int loopIndex=template.enclosingLoop[position];
    if(loopIndex==-1){
      HtmlTemplate.reportError("ERROR in htmlMaker: doContinueLoop called when a loop"
        +" decision was not being waited for.");
      return doContinue;
    }
    if(doContinue){
      // loopPending lets the interpreter pass this node once although it waits on a loop, so the
      // body is emitted for another pass.
      loopPending=true;
      executeTemplate();
    }else{
      // Stopping jumps to the loop's end node and resumes from there.
      position=template.loopEnds[loopIndex];
      executeTemplate();
    }
    return doContinue;
  } //end doContinueLoop

  public void writeDouble(double d){
    if(this.template.decimalFormat == null) 
    {
    	this.template.setDecimalPlaces(3);
    }
    this.writeString(this.template.decimalFormat.format(d).toString());
  }	//end writeDouble

  public void writeLong(long l){
    this.writeString(new Long(l).toString());
  }	//end writeLong

  public void writeInt(int i){
    this.writeString(new Integer(i).toString());
  }	//end writeInt
  public void writeString(String str){
    // Escapes the value to numeric entities, then steps past the replacement node and resumes.
    output(StringUtil.toNumericEntities(str));
    position++;
    executeTemplate();
  } //end writeString

  public void writeBuffer(StringBuffer strBuf){
    output(StringUtil.toNumericEntities(strBuf.toString()));
    position++;
    executeTemplate();
  } //end writeBuffer

  public void doSwitchDecision(String CASE){
    int switchIndex=template.switchIndex[position];
    if(switchIndex==-1){
      HtmlTemplate.reportError("ERROR: doSwitchDecision has been called but"
        +" we are not at a place for which it is needed");
      return;
    }
    int newPos=-1;
    int switchIdNum=template.caseSwitchIds[switchIndex];
    boolean beginCaseFound=false;
    // look for SWITCH with case parameter that matches the given argument
    for(int n=switchIndex;(n<template.caseCount)&&(!beginCaseFound);++n)
    {
      if((template.caseValues[n].equalsIgnoreCase(CASE)
          ||template.caseValues[n].equalsIgnoreCase("default"))
        &&(template.caseSwitchIds[n]==switchIdNum))
      {
        beginCaseFound=true;
        newPos=n;
      }
    }

    // if target SWITCH is not found, skip to corresponding ENDSWITCH
    if(!beginCaseFound)
    {
      int posStart;
      // With no case chosen, the cursor moves to the first node at or after it with a case target
      // and jumps there.
      for(posStart=position;template.caseTarget[posStart]==-1;++posStart);

      position=template.caseTarget[posStart];
    }
    // else begin with the matching case
    else position=template.caseStarts[newPos];
    executeTemplate();
  } //end doSwitchDecision

  public void executeTemplate(){//this is the bytecode "interpreter"
   // Runs while the node needs no loop decision, or once when doContinueLoop has just set
   // loopPending.
   while((template.enclosingLoop[position]==-1)||loopPending){
     loopPending=false;
     output(template.nodeText[position]);
     //a "break" occurs no matter what when the node is a replacement, a switch or the last node
     boolean isReplacement=(
         template.replacementFollows[position]
         ||((template.switchIndex[position]!=-1))
         ||(position+1==template.nodeCount));
     if(isReplacement) break;
     else{
       // A loop-end node jumps back to its loop start, a node with a case target jumps there, and
       // any other node moves to the next.
       int potentialLoop=template.loopStartForEnd[position];
       if(potentialLoop!=-1) {
         position=template.loopStarts[potentialLoop];
       }else{
         if(template.caseTarget[position]!=-1){
           position=template.caseTarget[position];
         }else position++;
       }

     } //end if(isReplacement)
   } //end while
  } //end executeTemplate

  private void output(String str){
    if(writer!=null){
      writer.write(str);
    }else if(printStream!=null){
      printStream.print(str);
    }else{
      if(fileOutput!=null){
        try{
          fileOutput.write(str.getBytes());
        }catch(Exception ignored){}
      }
      if(buffer!=null)
        buffer.append(str);
    }
  } //end output

}

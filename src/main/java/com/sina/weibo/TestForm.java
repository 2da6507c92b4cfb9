/*
 * Form with one exit command whose every command hands the display back to the shared main canvas.
 */
package com.sina.weibo;

import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TestForm extends Form implements CommandListener { 
   Command c = new Command("退出", Command.EXIT, 0);

   public TestForm(String title) { 
            super(title); 
          
              this. addCommand(c);
              this.setCommandListener(this);
          
   }
   
   /**
    * Ignores which command fired; Client4widget.mainCanvas may still be null if no view was ever
    * opened.
    */
   public void commandAction(Command comm,Displayable dis)
   {
	  SinawidgetMIDlet.display.setCurrent(null);
	  SinawidgetMIDlet.display.setCurrent(Client4widget.mainCanvas);
   }
}

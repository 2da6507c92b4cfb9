/*
 * A native text-entry screen that makes itself current as soon as it is built, with OK and cancel
 * commands. On OK the entered string goes to the InputListener along with the id given at
 * construction. Either command then returns the display to the main canvas and clears the static
 * instance.
 */
package com.sina.ui;

import com.sina.weibo.Client4widget;
import com.sina.weibo.ClientManager;
import com.sonyericsson.sina.widget.SinawidgetMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class InputBox extends TextBox implements CommandListener{

	/**
	 * The box currently shown; set in the constructor and cleared when a command closes it.
	 */
	public static InputBox instance;
	Command okcmd;
	Command cancelcmd;
	TextFieldItem textfieldItem;
	ClientManager client;
	String commendUrl;
	private int id;
	
	public InputBox(TextFieldItem tfItem){
		// Uses the field's first caption line, current text, size limit and constraints, with the
		// field itself as listener and id 0.
		this(tfItem.title[0],tfItem.getText(),tfItem.maxSize,tfItem.constraints,tfItem,0);
		
	}
	
	public InputBox(String title,String text,int max,int type,InputListener listener,int id){
		super(title, text, max, type);
		this.inputListener = listener;
		instance = this;
		this.id = id;
		okcmd = new Command("确定", Command.OK, 1);
		cancelcmd = new Command("取消", Command.CANCEL, 2);
		this.addCommand(okcmd);
		this.addCommand(cancelcmd);
		this.setCommandListener(this);
		SinawidgetMIDlet.display.setCurrent(this);
	}
	
	/**
	 * commandAction compares against okcmd, so the replacement command must be stored there.
	 */
	public void setOK(String name) {
		removeCommand(okcmd);
		okcmd = new Command(name, Command.OK, 1);
		addCommand(okcmd);
	}
	
	
	private InputListener inputListener;
	
	public void commandAction(Command command, Displayable displayable) {
		if(command == okcmd){
			inputListener.setText(getString(),id);
		}
		// Any command other than OK, including cancel, closes the box without calling the
		// listener.
		SinawidgetMIDlet.display.setCurrent(Client4widget.mainCanvas);
		InputBox.instance = null;
	}

}

/*
 * Adapts a TextWriter to an API with no checked exceptions. Each public method forwards to the one
 * writer created in the constructor and converts its CodecException as the class comment
 * describes. The writer is built with this object passed in twice, so it can call back into
 * notifyListener. notifyListener passes events on to the optional Listener given at construction
 * or through setListener. Construction must complete before any other call, because every
 * forwarding method uses the writer created there.
 */
package DorsaTec;

import java.io.OutputStream;

/**
 * Wraps TextWriter and turns its CodecException into UncheckedWriterException, keeping the
 * cause.
 */
public class CodeWriter implements Sink
{	
	/**
	 * Builds a writer with no listener, so notifyListener drops every event until setListener
	 * supplies one.
	 */
	public CodeWriter(){
		this(null);
	}
	
	public CodeWriter(Listener listener){
		this.listener = listener;
		try{
			// The writer receives this object in both arguments. The setup steps below run with
			// quiet set to true.
			writer = new TextWriter(this,this);			
			writer.quiet = true;
			writer.setIndentEnabled(false);
			// Writes a CRLF pair while indentation is still disabled. The indent unit is then set
			// to one tab before the first empty line is printed.
			writer.write( "\r\n" );
			writer.setIndent("\t");
			writer.printLine("");
		}catch(CodecException e){}	
		// Cleared outside the try block, so calls made after construction run with quiet off.
		writer.quiet = false;
	}
	
	/**
	 * Replaces the listener at any time; passing null turns event forwarding off.
	 */
	public void setListener(Listener listener)
	{
		this.listener = listener;
	}
	
	public String getText()
	{
		return writer.getText();
	}
	
	public void write(String s){
		try{
			writer.write(s);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public String getCurrent()
	{
		return writer.getCurrent();
	}
	
	public void setIndent(String s){
		try{
			writer.setIndent(s);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public byte[] toBytes(){
		return writer.toBytes();
	}
	
	public String getLineSeparator(){
		return writer.getLineSeparator();
	}
	
	public void printLine(String s){
		try{
			writer.printLine(s);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void newLine(){
		try{
			writer.newLine();
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public String escapeString(String s){
		try{
			return writer.escapeString(s);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void unindent(){
		try{
			writer.unindent();
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void indent(){
		try{
			writer.indent();
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeTo(OutputStream out){
		try{
			writer.writeTo(out);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeNamed(String name, String value){
		try{
			writer.writeNamed(name,value);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeQualified(String namespace, String name, String value){
		try{
			writer.writeQualified(namespace,name,value);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void beginBlock(String text){
		try{
			writer.beginBlock(text);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeRaw(String raw) {
		try{
			writer.writeRaw(raw);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeStatement(String type, String varname, String initvalue) {
		try{
			writer.writeStatement(type,varname,initvalue);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeString(String s){
		try{
			writer.writeString(s);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeBlock(String text) {
		try{
			writer.writeBlock(text);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void writeOption(String type, boolean local, boolean value){
		try{
			writer.writeOption(type,local,value);
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void finish(){
		try{
			// Unlike the other forwarding methods, this one checks for a null writer and does
			// nothing in that case.
			if(writer!=null)writer.finish();
		}catch(CodecException e){
			throw new UncheckedWriterException( e );
		}
	}
	
	public void notifyListener(int type, String param)
	{
		// Events that arrive while no listener is set are dropped.
		if(listener!=null)
			listener.onEvent(type,param);
	}
	
	private TextWriter writer = null;
	
	private Listener listener = null;
	
}

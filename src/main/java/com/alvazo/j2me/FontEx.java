/*
 * Loads a bitmap font from a binary stream and draws text from its glyph sheet through an ImageEx.
 * The constructor reads a header, a per-glyph table of metrics and sheet positions, then sorted
 * character ranges and the embedded image. Lookups map a char to a glyph through those ranges.
 * Drawing places each glyph by its offsets, honours flips and the clip, and advances by base width
 * plus a shared spacing, which getStringWidth mirrors.
 */
package com.alvazo.j2me;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class FontEx 
{   
	private static final int VERSION = 0x66;
	
  private int m_nHeight;
  
  private int m_nDrawY;
  
  private int m_nDistance;
  
  private byte[] m_nBaseW,m_nBaseH,m_nBaseOffsetX,m_nBaseOffsetY;
  
  private short[] m_nOfsX,m_nOfsY;

  private byte[] m_nW,m_nH;
  

  private int blocksCnt;

  private char[] blockStartChar;

  private int[] blockCharCnt;

  private int[] charsBeforeBlock;

  private ImageEx m_fontImage;

	  

  public FontEx(InputStream inputstream) throws Exception 
	{
		this(inputstream,null);
  }
	  public FontEx(InputStream inputstream,byte[] pal) throws Exception 
	{
		this(inputstream,pal,null);
  }
	public FontEx(InputStream inputstream,byte[] pal,int[] palNum) throws Exception 
	{

		

		int signature1 = inputstream.read();
  	int signature2 =inputstream.read ();
  	int signature3 =inputstream.read ();
  	
  	// Signature and version are checked only by asserts, so the checks run only when assertions
  	// are enabled.
  	assert signature1 == 70 && signature2 == 78 && signature3 == 84 : "Font: unknown format";

    int version = inputstream.read();
    assert version == VERSION : "Font: unknown version";
    
    

    m_nHeight= inputstream.read();
    

    m_nDrawY=inputstream.read();


    // Cast to byte so the spacing is signed; a negative value pulls glyphs closer together.
    m_nDistance= (byte)inputstream.read();
    
    
    DataInputStream dis = new DataInputStream(inputstream);

    int charsCnt = dis.readShort();

    m_nBaseW = new byte[charsCnt];
    m_nBaseH = new byte[charsCnt];
    m_nBaseOffsetX = new byte[charsCnt];
    m_nBaseOffsetY = new byte[charsCnt];
    m_nOfsX = new short[charsCnt];
    m_nOfsY = new short[charsCnt];
    m_nW= new byte[charsCnt];
    m_nH= new byte[charsCnt];

    
    // Each glyph record is 10 bytes in this order: base cell size, offset inside the cell, 16-bit
    // position on the sheet, then drawn size.
    for (int i =0; i < charsCnt; i++) {  
      m_nBaseW[i] = dis.readByte();
      m_nBaseH[i] = dis.readByte();
      m_nBaseOffsetX[i] = dis.readByte();
      m_nBaseOffsetY[i] = dis.readByte();
      m_nOfsX[i] = dis.readShort();
      m_nOfsY[i] = dis.readShort();
      m_nW[i] = dis.readByte();
      m_nH[i] = dis.readByte();
    }
    
    
    // Counts and start chars are 16-bit big-endian values read a byte at a time; each block's char
    // count is one unsigned byte.
    blocksCnt = inputstream.read() << 8;
    blocksCnt |= inputstream.read();
		blockStartChar = new char[blocksCnt];
		blockCharCnt = new int[blocksCnt];
		charsBeforeBlock = new int[blocksCnt];
		int val = 0;
		for (int i =0; i < blocksCnt; i++) {  
			int ch = inputstream.read() << 8;
			ch |= inputstream.read();
			blockStartChar[i] = (char)ch;  
			blockCharCnt[i] = inputstream.read();
			// Running prefix sum: blocks of 26 and 10 chars begin at glyph indexes 0 and 26.
			charsBeforeBlock[i] = val;
			val += blockCharCnt[i];
    }
    

    
    int imageSize= inputstream.read()<<8;
    imageSize|= inputstream.read();
    assert imageSize > 0 : "Font: negative image size";
    assert palNum ==null;
    m_fontImage = new ImageEx(inputstream,imageSize, 0,pal,false);
    
	}

public void unload(){
	if(m_fontImage != null){
		m_fontImage.unload();
		m_fontImage=null;
	}
}

  public void drawString(Graphics g,String _str,int _x,int _y) {
  
    int clipX=g.getClipX();
    int clipY=g.getClipY();
    int clipWidth=g.getClipWidth();
    int clipHeight=g.getClipHeight();
    
    // The whole string is skipped when its row lies fully above or below the clip.
    if(_y> clipY+clipHeight || m_nHeight+ _y<clipY)
    	return;

    _y -=m_nDrawY;
    
    int i, this_char;
    // Stops once the pen passes the clip's right edge; glyphs ending left of the clip are not
    // drawn but still advance the pen.
    for (i =0 ; i < _str.length() && _x<=clipX+clipWidth; i++){
    	this_char= getCharIndex(_str.charAt( i));
      final int w=m_nW[this_char],h=m_nH[this_char];
      // transform bit 1 mirrors horizontally, bit 2 vertically
      final int charX=_x+(((m_fontImage.getCurrentTransform() & ImageEx.TRANS_FLIPH) !=0)?
  						m_nBaseW[this_char]-(m_nBaseOffsetX[this_char]+w)
  								:m_nBaseOffsetX[this_char]);
      // Under a flip the offset is mirrored inside the base cell: base height 12, offset 2 and
      // glyph height 7 give 12-(2+7) = 3.
      final int charY=_y+(((m_fontImage.getCurrentTransform() & ImageEx.TRANS_FLIPV) !=0)?
  						m_nBaseH[this_char]-(m_nBaseOffsetY[this_char]+h)
  						:m_nBaseOffsetY[this_char]);
      if(charX+w> clipX && w>0){
  		m_fontImage.draw(g,
  				charX,
  				charY,
  						m_nOfsX[this_char], m_nOfsY[this_char],
  						w,
  						h);
      }
      
      _x+=m_nBaseW[this_char]+m_nDistance;
      
    }
  }
  
  /**
   * Unlike drawString, this uses the plain offsets, with no clip test, flip handling or m_nDrawY
   * shift.
   */
  public void drawChar(Graphics g,char ch,int _x,int _y) {
    final int this_char=getCharIndex(ch);
    final int w;
    if((w=m_nW[this_char])>0
       ){
    	
    	m_fontImage.draw(g,_x+m_nBaseOffsetX[this_char],_y+m_nBaseOffsetY[this_char],m_nOfsX[this_char], m_nOfsY[this_char],w,m_nH[this_char]);
    }
  }

  public void drawString(Graphics g,String _str,int _x,int _y,int anchor) {
		int _w= getStringWidth(_str);

		// RIGHT shifts left by the full width and HCENTER by half; BOTTOM and VCENTER do the same
		// with the font height.
		if ((anchor & Graphics.RIGHT) != 0)_x -= _w;
		else if ((anchor & Graphics.HCENTER) != 0) _x -= _w >> 1;

		if ((anchor & Graphics.BOTTOM) !=0) _y -= m_nHeight;
		else if ((anchor & Graphics.VCENTER) != 0) _y -= m_nHeight >> 1;
    drawString(g,_str,_x,_y);
  }
 
	public void setTransform(int transform) {
		m_fontImage.setTransform(transform);	
	}

   public int getFontHeight() {
     return m_nHeight;
  }

  public int getStringWidth(String _s){
    int _i, _w= 0;
  
    // Widths 5 and 6 with spacing 1 give 5+1+6+1-1 = 12, since no spacing follows the last char.
    for (_i = _s.length()-1; _i>=0; _i--) {
      _w+=getCharWidth(_s.charAt(_i))+m_nDistance;
    }
    
    if (_s.length () >=1) _w-=m_nDistance;    
    return _w;
  }

  public int getCharWidth(char _ch) {

    return m_nBaseW[getCharIndex(_ch)];
  }
  
  public void setCharDistance(int i) {
	m_nDistance=i;
}
  
  public int getCharDistance() {
	return m_nDistance;
  }	  

  /**
   * Binary search over blocks ordered by start char. A char inside block s maps to
   * charsBeforeBlock[s] plus its distance from the block start; a char outside every block falls
   * back to glyph 0.
   */
  private int getCharIndex(char ch){
    int l = 0;
		int r = blocksCnt - 1;

		while (l <= r) {
			int s = (l + r) >> 1; 
			if (ch < blockStartChar[s]) 
			  r = s - 1; 
    		else if (ch < blockStartChar[s] + blockCharCnt[s]) 
		    return charsBeforeBlock[s] + ch - blockStartChar[s];
    	else 
		    l = s + 1;
		}							 
    return 0;
  }

	public String[] wrapString(String s, int width) {
	  // Holds 200 start/end index pairs; StringWrapper returns the line count, and each line is
	  // cut from s by its pair.
	  short[]idx=new short[2*200];
	  int length=StringWrapper.wrapString(width,new FontExTextDataProvider(s,this),idx);
	  String[] resultStrings=new String[length];
    for(int i=0;i<length;i++)
      resultStrings[i]=s.substring(idx[i<<1], idx[(i<<1)+1]);
	  return(resultStrings);
	}
}

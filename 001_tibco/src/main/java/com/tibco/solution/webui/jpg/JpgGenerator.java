/*
 * Draws a 100 by 18 pixel RGB image of six random uppercase letters over a light random background
 * and noise strokes, and returns the letters in lower case together with the image in a JpgBean.
 * generate paints in a fixed order: fill, grey border, 155 down-right strokes, 70 up-left strokes,
 * then the letters, so the text lies on top of the noise.
 */
package com.tibco.solution.webui.jpg;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

public class JpgGenerator
{
	private Font mFont = new Font("Times New Roman", Font.PLAIN, 17);
	
	/**
	 * Each channel falls in [fc, bc) after both are capped at 255, so bc must stay above fc or
	 * nextInt rejects the bound; (200,250) gives channels 200 to 249.
	 */
	Color getRandColor(int fc,int bc){
		Random random = new Random();
		if(fc>255){fc=255;}
		if(bc>255){bc=255;}
		int r=fc+random.nextInt(bc-fc);
		int g=fc+random.nextInt(bc-fc);
		int b=fc+random.nextInt(bc-fc);
		return new Color(r,g,b);
	}
	
	public JpgBean generate(){
		final int width = 100, height = 18;
		BufferedImage image = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		Random random = new SecureRandom();
		g.setColor(getRandColor(200,250));
		g.fillRect(1, 1, width-1, height-1);
		g.setColor(new Color(0x66,0x66,0x66));
		g.drawRect(0, 0, width-1, height-1);
		g.setFont(mFont);
		g.setColor(getRandColor(160,200));
		
		for(int i=0;i<155;i++){
			int x = random.nextInt(width-1);
			int y = random.nextInt(height-1);
			int x1= x + 1+random.nextInt(6);
			int y1 =y + 1 + random.nextInt(12);
			g.drawLine(x, y, x1, y1);
		}
		
		for(int i=0;i<70;i++){
			int x = random.nextInt(width - 1);
			int y = random.nextInt(height - 1);
			int x1= x -(1 + random.nextInt(12));
			int y1= y -(1 + random.nextInt(6));
			g.drawLine(x, y, x1, y1);
		}
		
		String sCode = "";
		for(int i=0;i<6;i++){
			// 65 plus 0 to 25 gives 'A' to 'Z'; letter i is drawn at x = 15*i+10 on baseline 16,
			// so the sixth starts at x 85.
			char ch = (char)(random.nextInt(26)+65);
			sCode += String.valueOf(ch);
			g.setColor(new Color(20+random.nextInt(110),20+random.nextInt(110),20+random.nextInt(110)));
			g.drawString(String.valueOf(ch), 15*i+10,16);
		}
		g.dispose();
		return new JpgBean(sCode.toLowerCase(), image);
	}
}

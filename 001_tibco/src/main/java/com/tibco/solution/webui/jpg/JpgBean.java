package com.tibco.solution.webui.jpg;

import java.awt.image.BufferedImage;

/**
 * A captcha: the code it shows and its image.
 */
public class JpgBean {

	private final String string;

	private final BufferedImage image;

	/**
	 * Both fields are final; a bean never changes after it is built.
	 */
	public JpgBean(String string, BufferedImage image) {
		this.string = string;
		this.image = image;
	}

	public String getString() {
		return string;
	}

	public BufferedImage getImage() {
		return image;
	}
}

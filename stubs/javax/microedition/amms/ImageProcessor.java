/*
 * Stand-in for JSR 234 (AMMS): the "image/raw" media processor. complete() crops and scales the
 * input image when the transform control is enabled, greys it for the "monochrome" preset when
 * the effect control is enabled, and writes it as JPEG (with its quality) or, when no format is
 * set, as PNG.
 */
package javax.microedition.amms;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

final class ImageProcessor implements MediaProcessor {
	private Image input;
	private OutputStream output;
	private final Transform transform = new Transform();
	private final Effect effect = new Effect();
	private final Format format = new Format();

	public void setInput(Object image) throws MediaException {
		if (!(image instanceof Image)) {
			throw new MediaException("Input is not an Image");
		}
		input = (Image) image;
	}

	public void setOutput(OutputStream output) {
		this.output = output;
	}

	public Control[] getControls() {
		return new Control[] { transform, effect, format };
	}

	public Control getControl(String type) {
		if (type.endsWith("ImageTransformControl")) {
			return transform;
		}
		if (type.endsWith("ImageEffectControl")) {
			return effect;
		}
		if (type.endsWith("ImageFormatControl")) {
			return format;
		}
		return null;
	}

	public void complete() throws MediaException {
		if (input == null || output == null) {
			throw new MediaException("No input or output");
		}
		int width = input.getWidth();
		int height = input.getHeight();
		int[] pixels = new int[width * height];
		input.getRGB(pixels, 0, width, 0, 0, width, height);

		if (transform.enabled) {
			int targetWidth = transform.targetWidth > 0 ? transform.targetWidth : transform.sourceWidth;
			int targetHeight = transform.targetHeight > 0 ? transform.targetHeight : transform.sourceHeight;
			int[] scaled = new int[targetWidth * targetHeight];
			for (int y = 0; y < targetHeight; y++) {
				int sy = Math.min(height - 1, transform.sourceY + y * transform.sourceHeight / targetHeight);
				for (int x = 0; x < targetWidth; x++) {
					int sx = Math.min(width - 1, transform.sourceX + x * transform.sourceWidth / targetWidth);
					scaled[y * targetWidth + x] = pixels[sy * width + sx];
				}
			}
			pixels = scaled;
			width = targetWidth;
			height = targetHeight;
		}

		if (effect.enabled && "monochrome".equals(effect.preset)) {
			for (int i = 0; i < pixels.length; i++) {
				int p = pixels[i];
				int grey = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
				pixels[i] = (p & 0xff000000) | (grey << 16) | (grey << 8) | grey;
			}
		}

		try {
			if ("image/jpeg".equals(format.format)) {
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				image.setRGB(0, 0, width, height, pixels, 0, width);
				Iterator writers = ImageIO.getImageWritersByMIMEType("image/jpeg");
				ImageWriter writer = (ImageWriter) writers.next();
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (format.quality >= 0) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionQuality(format.quality / 100f);
				}
				ImageOutputStream stream = ImageIO.createImageOutputStream(output);
				writer.setOutput(stream);
				writer.write(null, new IIOImage(image, null, null), param);
				stream.close();
				writer.dispose();
			} else {
				BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				image.setRGB(0, 0, width, height, pixels, 0, width);
				ImageIO.write(image, "png", output);
			}
		} catch (Exception e) {
			throw new MediaException("Encoding failed: " + e);
		}
	}

	private final class Transform implements ImageTransformControl {
		boolean enabled;
		int sourceX, sourceY, sourceWidth, sourceHeight;
		int targetWidth, targetHeight;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getSourceWidth() {
			return input == null ? 0 : input.getWidth();
		}

		public int getSourceHeight() {
			return input == null ? 0 : input.getHeight();
		}

		public void setSourceRect(int x, int y, int width, int height) {
			sourceX = x;
			sourceY = y;
			sourceWidth = width;
			sourceHeight = height;
		}

		/**
		 * The rotation argument is ignored in this stub; the AMMS transform control rotates the
		 * target by it.
		 */
		public void setTargetSize(int width, int height, int rotation) {
			targetWidth = width;
			targetHeight = height;
		}
	}

	private static final class Effect implements ImageEffectControl {
		boolean enabled;
		String preset;

		public void setPreset(String preset) {
			this.preset = preset;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	private static final class Format implements ImageFormatControl {
		String format;
		int quality = -1;

		public void setFormat(String format) {
			this.format = format;
		}

		public void setParameter(String parameter, int value) {
			if ("quality".equals(parameter)) {
				quality = value;
			}
		}
	}
}

/*
 * Plain mutable holder for six configuration values, each read and written through its own getter
 * and setter with no checks or conversion.
 */
package zenmeza.qpos.Controller;

public class Configuration {

	private String schema;
	private int Tidlength;

	private boolean isRandom;

	private boolean isTradeCent;

	private String ExtraEncoding;

	private int Pwdlength;

	/**
	 * Leaves schema and ExtraEncoding null, both lengths 0 and both flags false until the setters
	 * run.
	 */
	public Configuration() {

	}

	/**
	 * Stores every argument exactly as given; super() here only reaches Object.
	 */
	public Configuration(String schema, int tidlength, boolean isRandom,
			boolean isTradeCent, String extraEncoding, int pwdlength) {

		super();
		this.schema = schema;
		this.Tidlength = tidlength;
		this.isRandom = isRandom;
		this.isTradeCent = isTradeCent;
		this.ExtraEncoding = extraEncoding;
		this.Pwdlength = pwdlength;
	}

	public String getExtraEncoding() {
		return ExtraEncoding;
	}

	public int getPwdlength() {
		return Pwdlength;
	}

	public String getSchema() {
		return schema;
	}

	public int getTidlength() {
		return Tidlength;
	}

	public boolean isRandom() {
		return isRandom;
	}

	public boolean isTradeCent() {
		return isTradeCent;
	}

	public void setExtraEncoding(String extraEncoding) {
		ExtraEncoding = extraEncoding;
	}

	public void setPwdlength(int pwdlength) {
		Pwdlength = pwdlength;
	}

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setTidlength(int tidlength) {
		Tidlength = tidlength;
	}

	public void setTradeCent(boolean isTradeCent) {
		this.isTradeCent = isTradeCent;
	}
}

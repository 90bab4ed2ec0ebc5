/*
 * Holds one log record: the level, message and thread name given to the constructor, a creation
 * time, and optional id and type fields that the constructor leaves null.
 */
package welroren.secsignersigg;

import java.util.Date;

/**
 * Die Klasse LogEntry ist der Container fuer alle Logging Informationen.
 *
 */
public class LogEntry {

	private static final long serialVersionUID = 20210930001L;

	private String threadName;

	private String message;

	private Integer logLevel;

	/**
	 * Stamped when the object is made, so it records when the entry was created, not when it was
	 * written or sent.
	 */
	private Date dateCreated = new Date();

	private Long actionCodeTypeId;

	private Long userIdId;

	private Long dataProcessId;

	private Long idAffected;

	private String boAffected;

	private Long idAffected2;

	private String boAffected2;

	private Long orgId;

	private Long secStatus;

	/**
	 * The only field with a setter; false until setFlushed is called.
	 */
	private boolean flushed = false;

	public LogEntry(Integer logLevel, String message, String threadName) {
		super();
		this.logLevel = logLevel;
		this.message = message;
		this.threadName = threadName;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Long getActionCodeTypeId() {
		return actionCodeTypeId;
	}

	public Long getUserIdId() {
		return userIdId;
	}

	public Long getDataProcessId() {
		return dataProcessId;
	}

	public String getMessage() {
		return message;
	}

	public Integer getLogLevel() {
		return logLevel;
	}

	public String getThreadName() {
		return threadName;
	}

	public Long getIdAffected() {
		return idAffected;
	}

	public String getBoAffected() {
		return boAffected;
	}

	public Long getIdAffected2() {
		return idAffected2;
	}

	public String getBoAffected2() {
		return boAffected2;
	}

	public Long getOrgId() {
		return orgId;
	}

	public Long getSecStatus() {
		return secStatus;
	}

	public boolean isFlushed() {
		return flushed;
	}

	public void setFlushed(boolean flushed) {
		this.flushed = flushed;
	}

}

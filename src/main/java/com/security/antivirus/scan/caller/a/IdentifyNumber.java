/*
 * Describes one number as reported by the lookup service: its contact label, spam flags, tag
 * counts, identification state, type, title and update time. TopSpamFetcher builds these through
 * the no-argument constructor and fills the public fields directly, while the long constructor
 * sets every field except enabled.
 */
package com.security.antivirus.scan.caller.a;

import java.io.Serializable;

/**
 * Unlike the caller entities, this is not a GDPhoneNumber and has no cached normalized number.
 */
public class IdentifyNumber implements Serializable {

  public Long id;
  public String number;
  public String contact;
  public boolean topSpam;
  public boolean identifySpam;
  public long tagCount;
  public long userTagCount;
  public long updateTime;
  public boolean identified;
  public int numberType;
  public String title;
  /**
   * Starts true in both constructors because neither takes it as an argument; only direct
   * assignment turns it off.
   */
  public boolean enabled = true;

  public IdentifyNumber() {

  }

  /**
   * Assigns the fields in argument order; topSpam and identifySpam are independent flags and both
   * may be true at once.
   */
  public IdentifyNumber(Long id, String number, String contact, boolean topSpam, boolean identifySpam, long tagCount,
                        long userTagCount, long updateTime, boolean identified, int numberType, String title) {
    this.id = id;
    this.number = number;
    this.contact = contact;
    this.topSpam = topSpam;
    this.identifySpam = identifySpam;
    this.tagCount = tagCount;
    this.userTagCount = userTagCount;
    this.updateTime = updateTime;
    this.identified = identified;
    this.numberType = numberType;
    this.title = title;
  }

  @Override
  public String toString() {
    return "IdentifyNumber{" +
           "number='" + number + '\'' +
           ", contact='" + contact + '\'' +
           ", isTopSpam=" + topSpam +
           ", isIdentifySpam=" + identifySpam +
           ", tagCount=" + tagCount +
           ", userTagCount=" + userTagCount +
           ", updateTime=" + updateTime +
           ", identified=" + identified +
           ", numberType=" + numberType +
           ", title='" + title + '\'' +
           '}';
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getNumber() {
    return number;
  }

  public String getContact() {
    return contact;
  }

  public boolean isTopSpam() {
    return topSpam;
  }

  public boolean isIdentifySpam() {
    return identifySpam;
  }

  public long getTagCount() {
    return tagCount;
  }

  public long getUserTagCount() {
    return userTagCount;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public boolean isIdentified() {
    return identified;
  }

  public int getNumberType() {
    return numberType;
  }

  public String getTitle() {
    return title;
  }
}

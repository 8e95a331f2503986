/*
 * Form bean that copies one ConfirmDataStream into boxed fields through populate, run either by
 * the converting constructor or by a later call. The field names do not match what populate puts
 * in them: startIndex gets the stream ID, endIndex the source ID, priority the chunk count,
 * expiresAt the last poll time and active the finished flag. The fields change only through
 * populate or the setters.
 */
package unnamed;

import java.util.List;

import org.resilientefforts.struts.StrutsObjectBean;

public class DataStreamBean extends StrutsObjectBean {

  private Integer startIndex;
  private Integer endIndex;
  private List items;
  private Long totalBytes;
  private Integer priority;
  private Long createdAt;
  private Long updatedAt;
  private Long expiresAt;
  private Boolean active;
  private Boolean enabled;


  public DataStreamBean() {
  }

  public DataStreamBean(ConfirmDataStream stream) {
    populate(stream);
  }

  public Integer getStartIndex() {
    return startIndex;
  }

  public Integer getEndIndex() {
    return endIndex;
  }

  public List getItems() {
    return items;
  }

  public Long getTotalBytes() {
    return totalBytes;
  }

  public Integer getPriority() {
    return priority;
  }

  public Long getCreatedAt() {
    return createdAt;
  }

  public Long getUpdatedAt() {
    return updatedAt;
  }

  public Long getExpiresAt() {
    return expiresAt;
  }

  public Boolean getEnabled() {
    return enabled;
  }

  public Boolean getActive() {
    return active;
  }

  public void setStartIndex(Integer startIndex) {
    this.startIndex = startIndex;
  }

  public void setEndIndex(Integer endIndex) {
    this.endIndex = endIndex;
  }

  public void setItems(List items) {
    this.items = items;
  }

  public void setTotalBytes(Long totalBytes) {
    this.totalBytes = totalBytes;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public void setCreatedAt(Long createdAt) {
    this.createdAt = createdAt;
  }

  public void setUpdatedAt(Long updatedAt) {
    this.updatedAt = updatedAt;
  }

  public void setExpiresAt(Long expiresAt) {
    this.expiresAt = expiresAt;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public void populate( ConfirmDataStream stream){

    startIndex = new Integer(stream.getDataStreamId()) ;
    endIndex = new Integer(stream.getSourceId()) ;
    // items holds the list returned by getDestIds itself; no copy is made here.
    items = stream.getDestIds() ;
    totalBytes = new Long(stream.getTotalSize()) ;
    priority = new Integer(stream.getChunkCount()) ;
    createdAt = new Long(stream.getCreateTime()) ;
    updatedAt = new Long(stream.getLastProgressTime()) ;
    expiresAt = new Long(stream.getLastPollTime()) ;
    active = new Boolean(stream.isFinished()) ;
    // enabled holds the boolean that sendPending returns when passed false.
    enabled = new Boolean(stream.sendPending(false)) ;

  }
}

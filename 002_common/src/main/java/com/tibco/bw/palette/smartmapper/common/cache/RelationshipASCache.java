/*
 * Holds the ActiveSpaces settings for relationship caching: the metaspace name, discovery and
 * listen URLs, capacity, replication count and distribution role. The constructor normalizes its
 * inputs, turning the replication flag into one of two count constants and a blank role into a
 * default. Capacity and replication count can be changed later through setters, while the other
 * values are fixed once constructed.
 */
package com.tibco.bw.palette.smartmapper.common.cache;

import com.tibco.bw.palette.smartmapper.common.xref.ServiceConstants;
import com.tibco.bw.palette.smartmapper.common.xref.XRefException;

/**
 * Holds the ActiveSpaces settings used for relationship caching.
 */
public class RelationshipASCache implements ServiceConstants{
  private String metaspaceName = null;
  private String discoveryURL = null;
  private String listenURL = null;
  /**
   * Starts at -1; the constructor then overwrites it with the given Integer's value.
   */
  private long   relationshipCapacity = -1;
  private int    replicationCount;
  private String distributionRole;
  public RelationshipASCache(String metaspaceName, String discoveryURL, String listenURL, 
                             Integer relationshipCapacity, boolean replicationAll, 
                             String distributionRole)
    throws XRefException{
    this.metaspaceName = metaspaceName;
    this.discoveryURL = discoveryURL;
    this.listenURL = listenURL;
    try{
      // The int value is widened to long for storage.
      this.relationshipCapacity = relationshipCapacity.intValue();
    }catch(NumberFormatException ex){}
    // The boolean picks between the REPLICATION_ALL and NO_REPLICATION constants from
    // ServiceConstants, so only those two counts come from construction; setReplicationCount can
    // store any other.
    this.replicationCount = replicationAll?REPLICATION_ALL:NO_REPLICATION;
    this.distributionRole = distributionRole;
    // A null or empty role becomes DEFAULT_DISTRIBUTIONROLE, and no setter exists for the role, so
    // getDistributionRole never returns null or an empty string.
    if(distributionRole == null || "".equals(distributionRole)){
      this.distributionRole = DEFAULT_DISTRIBUTIONROLE;
    }
  }
  
  /**
   * to string, final all attributes
   */
  public String toString() {
    // Renders comma-separated name=value pairs in field order, for example
    // metaspaceName=ms,discoveryURL=d,listenURL=l,relationshipCapacity=-1,...
    return new StringBuilder("metaspaceName").append("=").append(metaspaceName)
          .append(",").append("discoveryURL").append("=").append(discoveryURL)
          .append(",").append("listenURL").append("=").append(listenURL)
          .append(",").append("relationshipCapacity").append("=").append(relationshipCapacity)
          .append(",").append("replicationCount").append("=").append(replicationCount)
          .append(",").append("distributionRole").append("=").append(distributionRole).toString();
  }
  /**
   * return relationship capacity
   */
  public long getRelationshipCapacity() {
    return relationshipCapacity;
  }
  /**
   * set relationship capacity
   */
  public void setRelationshipCapacity(long relationshipCapacity) {
    this.relationshipCapacity = relationshipCapacity;
  }
  /**
   * return metaspace name 
   */
  public String getMetaspaceName() {
    return metaspaceName;
  }
  /**
   * return discovery URL 
   */
  public String getDiscoveryURL() {
    return discoveryURL;
  }
  /**
   * return listen URL 
   */
  public String getListenURL() {
    return listenURL;
  }
  /**
   * set replication count
   */
  public void setReplicationCount(int replicationCount) {
    this.replicationCount = replicationCount;
  }
  /**
   * return replication count
   */
  public int getReplicationCount() {
    return replicationCount;
  }
  /**
   * return distribution role of the node, "SEEDER" by default
   */
  public String getDistributionRole() {
    return distributionRole;
  }
}

/*
 * Identifies an application by organisation id and application id, which drive equality, hashing
 * and the hex string.
 */
package org.dvb.application;

public
class AppID {

	private int OID;
	private int AID;

	public int getOID() {
		return OID;
	}
	
	public int getAID() {
		return AID;
	}
	
	public AppID(int oid, int aid) {
		OID=oid;
		AID=aid;
	}
	
	public String toString() {
		return Long.toHexString(longID());
	}
	
	public boolean equals(Object obj) {
		return (obj != null && obj instanceof AppID && ((AppID)obj).AID==AID && ((AppID)obj).OID==OID);
	}
	
	public int hashCode() {
		return (int) (AID^(OID<<16));
	}
	
	/**
	 * Packs OID above the low 16 bits of AID, masked to 48 bits. For OID 1 and AID 0x4001 the id
	 * is 0x14001, shown as "14001".
	 */
	private long longID() {
		long id=(long)OID;
		id &= 0xffffffff;
		id <<= 16;
		id |= ((long)AID&0xffff);
		id &= 0xffffffffffffL;
		return id;
	}
	
}

/*
 * Holds one offered ride and the requests matched to it, built empty by the constructor and filled
 * field by field through setters. All scalar values stay unparsed text, and equality stays Object
 * identity, so two rides with the same ticket remain separate entries.
 */
package com.jalsaro.ride.adapters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ride the user offered with the passengers' requests on it.
 */
public class PostRidesListObject implements Serializable
{
	/**
	 * Kept at 1 so serialized copies, including the nested request list whose elements are also
	 * Serializable, still read back after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String ticket;
	private String btmpid;
	private String date;
	private String time;
	private String status;	// "Pending", ...
	private String from;
	private String to;
	private String btype;
	private String vname;
	private String vno;
	private String vehType;	// "vtype": "Auto", "Taxi", ...
	private String tSeats;	// total seats
	private String vacant;
	private String rate;	// "0.0"/"0.00" = free
	private String srcLatlongs;
	private String destLatlongs;
	private String city;
	private String restricts;
	private String prefpicks;
	/**
	 * Null until setMatchedReqs runs, not an empty list, so readers must check for null before
	 * iterating.
	 */
	private ArrayList<RideRequestsListObject> matchedReqs;	// requests on this ride

	public PostRidesListObject()
	{
	}

	public String getBtmpid()
	{
		return btmpid;
	}

	public String getBtype()
	{
		return btype;
	}

	public String getCity()
	{
		return city;
	}

	public String getDate()
	{
		return date;
	}

	public String getFrom()
	{
		return from;
	}

	public ArrayList<RideRequestsListObject> getMatchedReqs()
	{
		return matchedReqs;
	}

	public String getPrefpicks()
	{
		return prefpicks;
	}

	/**
	 * Returned exactly as set, so a free ride may show as either of the text forms noted on the
	 * field; compare the parsed number rather than the string.
	 */
	public String getRate()
	{
		return rate;
	}

	public String getRestricts()
	{
		return restricts;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTicket()
	{
		return ticket;
	}

	public String getTime()
	{
		return time;
	}

	public String getTo()
	{
		return to;
	}

	public String getVacant()
	{
		return vacant;
	}

	public String getVehType()
	{
		return vehType;
	}

	public String getVname()
	{
		return vname;
	}

	public String getVno()
	{
		return vno;
	}

	public void setBtmpid(String btmpid)
	{
		this.btmpid = btmpid;
	}

	public void setBtype(String btype)
	{
		this.btype = btype;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDestLatlongs(String destLatlongs)
	{
		this.destLatlongs = destLatlongs;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so adding to or clearing that list later
	 * changes what getMatchedReqs returns.
	 */
	public void setMatchedReqs(ArrayList<RideRequestsListObject> matchedReqs)
	{
		this.matchedReqs = matchedReqs;
	}

	public void setPrefpicks(String prefpicks)
	{
		this.prefpicks = prefpicks;
	}

	public void setRate(String rate)
	{
		this.rate = rate;
	}

	public void setRestricts(String restricts)
	{
		this.restricts = restricts;
	}

	public void setSrcLatlongs(String srcLatlongs)
	{
		this.srcLatlongs = srcLatlongs;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setTicket(String ticket)
	{
		this.ticket = ticket;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public void setVacant(String vacant)
	{
		this.vacant = vacant;
	}

	public void setVehType(String vehType)
	{
		this.vehType = vehType;
	}

	public void setVname(String vname)
	{
		this.vname = vname;
	}

	public void setVno(String vno)
	{
		this.vno = vno;
	}

	/**
	 * Stored unchecked; nothing here ties the total seats to the vacant count, so a vacant value
	 * larger than the total is accepted.
	 */
	public void settSeats(String tSeats)
	{
		this.tSeats = tSeats;
	}
}

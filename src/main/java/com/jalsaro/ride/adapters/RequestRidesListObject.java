/*
 * Holds one of the user's ride requests together with the offered rides matched to it, filled
 * through setters after the empty constructor. The status and every other value stay free text, so
 * matching on the status forms noted on the field is left to callers, and two requests compare by
 * reference only.
 */
package com.jalsaro.ride.adapters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the user's ride requests with the offered rides matched to it.
 */
public class RequestRidesListObject implements Serializable
{
	/**
	 * Kept at 1 so serialized requests, with their nested match list, still read back after fields
	 * are added or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String ticket;
	private String btmpid;
	private String date;
	private String time;
	private String status;	// "Completed", "PENDING", "...cancelled...", ...
	private String from;
	private String to;
	private String vtype;
	private String vname;
	private String vno;
	private String psngs;	// passengers
	private String fare;
	private String ttype;	// trip type
	private String src_latlongs;
	private String dest_latlongs;
	private String eta;
	private String landmark;
	/**
	 * Null until setMatchedPostsListArr runs; its elements are PostMatchlistObject, itself
	 * Serializable, so the request and its matches serialize together.
	 */
	private ArrayList<PostMatchlistObject> matchedPostsListArr;	// offered rides matched to this request

	public RequestRidesListObject()
	{
	}

	public String getBtmpid()
	{
		return btmpid;
	}

	public String getDate()
	{
		return date;
	}

	public String getFrom()
	{
		return from;
	}

	public ArrayList<PostMatchlistObject> getMatchedPostsListArr()
	{
		return matchedPostsListArr;
	}

	public String getPsngs()
	{
		return psngs;
	}

	/**
	 * Returned as stored, with letter case untouched, so callers comparing it to a fixed status
	 * should decide whether case matters.
	 */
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

	public String getTtype()
	{
		return ttype;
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

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDest_latlongs(String dest_latlongs)
	{
		this.dest_latlongs = dest_latlongs;
	}

	public void setEta(String eta)
	{
		this.eta = eta;
	}

	public void setFare(String fare)
	{
		this.fare = fare;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setLandmark(String landmark)
	{
		this.landmark = landmark;
	}

	/**
	 * Keeps the passed list by reference, so later edits to that list show through
	 * getMatchedPostsListArr.
	 */
	public void setMatchedPostsListArr(ArrayList<PostMatchlistObject> matchedPostsListArr)
	{
		this.matchedPostsListArr = matchedPostsListArr;
	}

	public void setPsngs(String psngs)
	{
		this.psngs = psngs;
	}

	public void setSrc_latlongs(String src_latlongs)
	{
		this.src_latlongs = src_latlongs;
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

	public void setTtype(String ttype)
	{
		this.ttype = ttype;
	}

	public void setVname(String vname)
	{
		this.vname = vname;
	}

	public void setVno(String vno)
	{
		this.vno = vno;
	}

	public void setVtype(String vtype)
	{
		this.vtype = vtype;
	}
}

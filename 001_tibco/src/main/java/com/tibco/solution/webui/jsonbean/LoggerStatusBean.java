/*
 * Carries one page of recent log entries for the client: the total entry count, the page size and
 * the entries themselves. Each entry holds a user, a date and an action. getAction adds the user
 * in front of the action. toString gives a JSON object of the raw fields with nulls turned into
 * empty strings.
 */
package com.tibco.solution.webui.jsonbean;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

@XmlRootElement
public class LoggerStatusBean extends StatusBean {
		private int total;
		private int page_size;
		private RecentlyLoggerBean[] recently;
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		public int getPage_size() {
			return page_size;
		}
		public void setPage_size(int page_size) {
			this.page_size = page_size;
		}
		public RecentlyLoggerBean[] getRecently() {
			return recently;
		}
		public void setRecently(RecentlyLoggerBean[] recently) {
			this.recently = recently;
		}
		@XmlRootElement
		public static class RecentlyLoggerBean{
			private String user;
			private String date;
			private String action;
			
			public RecentlyLoggerBean(){
				
			}
			/**
			 * Values are stored as given; null fields are turned into "" only later, in getAction
			 * and toString.
			 */
			public RecentlyLoggerBean(String user, String date, String action) {
				super();
				this.user = user;
				this.date = date;
				this.action = action;
			}
			public String getUser() {
				return user;
			}
			public void setUser(String user) {
				this.user = user;
			}
			public String getDate() {
				return date;
			}
			public void setDate(String date) {
				this.date = date;
			}
			/**
			 * Any reader that goes through this getter gets the user added in front: user "admin"
			 * and action "deleted" give "admin deleted", and a null user gives " deleted" with a
			 * leading space.
			 */
			public String getAction() {
				return (user==null?"":user)+" "+action;
			}
			public void setAction(String action) {
				this.action = action;
			}
			/**
			 * Unlike getAction, this writes the raw action field, so the user is not repeated
			 * inside the action.
			 */
			@Override
			public String toString() {
				try {
					JSONObject obj = new JSONObject();
					obj.put("user", user==null?"":user);
					obj.put("date", date==null?"":date);
					obj.put("action", action==null?"":action);
					return obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached only when JSONObject throws; it falls back to a hand-built string with
				// single quotes and the same empty-string defaults.
				StringBuffer sb = new StringBuffer();
				sb.append("{").append("'user':'").append(user==null?"":user).append("',")
				.append("'date':'").append(date==null?"":date).append("',")
				.append("'action':'").append(action==null?"":action).append("'")
				.append("}");
				return sb.toString();
			}
			
		}
}

/*
 * Holds one review or comment record as strings read from a JSON object. If any key is missing,
 * every field falls back to an empty string. A second constructor builds an all-empty record.
 */
package com.cytavo.bellalert;

import org.json.JSONObject;

class ReviewData
{
	public String reviewId;
	public String commentId;
	public String type;
	public String userId;
	public String reviewText;
	public String draft;
	public String rate;
	public String spoiler;
	public String isPrivate;
	public String deleted;
	public String published;
	public String nickname;
	public String owner;
	public String shortenLevel;
	
	public boolean flagged = false;
	
	public ReviewData( JSONObject o )
	{
		try
		{
			reviewId = o.getString( "review_id" );
			commentId = o.getString( "comment_id" );
			type = o.getString( "type" );
			userId = o.getString( "user_id" );
			reviewText = o.getString( "review" );
			draft = o.getString( "draft" );
			// For a published review whose draft is empty, the draft takes the review text
			// instead.
			if( type.equals( "review" ) && draft.equals( "" ) ) draft = o.getString( "review" );
			rate = o.getString( "rate" );
			spoiler = o.getString( "spoiler" );
			isPrivate = o.getString( "private" );
			deleted = o.getString( "deleted" );
			published = o.getString( "published" );
			nickname = o.getString( "nickname" );
			owner = o.getString( "owner" );
			shortenLevel = o.getString( "shorten" );
			
			// Long reviews with many line breaks get shortened
			if( shortenLevel.equals( "0" ) )
			{
				// Counts newline characters. With level "0" and, for example, 6 line breaks, the
				// count exceeds 5 and shortenLevel becomes "2"; with 5 it stays "0".
				int reviewLen = 0;
				char splitter = "\n".charAt( 0 );
				
				for( char c : reviewText.toCharArray() )
				{
					if( c == splitter ) reviewLen++;
				}
				
				if( reviewLen > 5 ) shortenLevel = "2";
			}
		}
		
		catch( Exception e )
		{
			// Every field is reset, including any already read, so a partly parsed object never
			// keeps mixed values; flagged keeps its false default.
			reviewId = "";
			commentId = "";
			type = "";
			userId = "";
			reviewText = "";
			draft = "";
			rate = "";
			spoiler = "";
			isPrivate = "";
			deleted = "";
			published = "";
			nickname = "";
			owner = "";
			shortenLevel = "";
		}
	}
	
	/**
	 * Empty record with every string field set to "" and flagged false.
	 */
	public ReviewData(){
		reviewId = "";
		commentId = "";
		type = "";
		userId = "";
		reviewText = "";
		draft = "";
		rate = "";
		spoiler = "";
		isPrivate = "";
		deleted = "";
		published = "";
		nickname = "";
		owner = "";
		shortenLevel = "";
		flagged = false;
	}
}

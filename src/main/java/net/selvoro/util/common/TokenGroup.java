/*
 * Holds a token's text with its start offset and character span, as Tokenizer.getAllTokens
 * produces them for multi-token groups. Two groups are equal when text and start match. The
 * natural order puts longer text first, then lower start, and TextUtil.getAllDistinctTokens uses
 * it to sort and merge its TreeSet.
 */
package net.selvoro.util.common;

public class TokenGroup implements Comparable<TokenGroup>{

	private String token = "";
	private Integer index = null; 
	private Integer size = null;
	
	public TokenGroup(String token, int index, int size){
		this.token=token;
		this.index=index;
		this.size=size;
	}
	
	public TokenGroup(String token, Integer index, Integer size){
		this.token=token;
		this.index=index;
		this.size=size;
	}
	
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj != null){
			if(obj instanceof TokenGroup){
				TokenGroup tg = (TokenGroup)obj;
				if(this.getToken().equals(tg.getToken()) && 
						this.getIndex().intValue()==tg.getIndex().intValue()){
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.getToken().hashCode();
	}

	@Override
	public int compareTo(TokenGroup o1) {
		if(this.getToken().equals(o1.getToken()) && 
				this.getIndex().intValue() == o1.getIndex().intValue()){
			return 0;
		}else if (this.getToken().length() > o1.getToken().length()){
			return -1;
		}else if (this.getToken().length() == o1.getToken().length() &&
				this.getIndex().intValue() < o1.getIndex().intValue()){
			return -1;
		} else{
			return 1;
		}
	}
	
	@Override
	public String toString()
	{
		return this.token;
	}
	
	
}

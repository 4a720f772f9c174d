/*
 * Holds one sound entry: index, rank, name, info text, new and bought flags, and twelve file ids
 * copied into files in argument order. Print logs a summary and needs the full constructor, since
 * the empty one leaves files null.
 */
package bnb.time.alerts;

import common.Pog;

public class Sound_Datas 
{


	int idx,rank;
	String name,info;
	boolean is_new,buy;
	
	int[]files;
	
	
	public Sound_Datas(){}
	
	public Sound_Datas(int idx,int rank,String name,String info,boolean is_new, boolean buy,
			int file0,int file1,int file2,int file3,int file4,int file5,
			int file6,int file7,int file8,int file9,int file10,int file11)
	{
		this.idx=idx;
		this.name=name;
		this.buy=buy;
		this.rank=rank;
		this.info=info;
		this.is_new=is_new;
		
		files=new int[12];
		
		files[0]=file0;
		files[1]=file1;
		files[2]=file2;
		files[3]=file3;
		files[4]=file4;
		files[5]=file5;
		files[6]=file6;
		files[7]=file7;
		files[8]=file8;
		files[9]=file9;
		files[10]=file10;
		files[11]=file11;
	}
	
	
    public void Print()
    {
    	Pog.Log(""+idx+" "+rank+" "+name+" "+buy+" "+files[0]);
    }
	
	
}

/*
 * Splits a received packet into a 12-byte header of single bytes and big-endian numbers, plus a
 * payload copy in npaData.
 */
package com.obletix.eprint.sprint.network;

class NpaData {
	byte version = 0;
	byte cmd_type = 0;
	byte flags = 0;
	byte port = 0;
	short ack_number = 0;
	short seq_number = 0;
	int id_number = 0;
	byte[] npaData = null;

	public NpaData(){
	}

	public NpaData(byte[] recData){
		inData(recData);
	}

	public void inData(byte[] recData){
		int i = 0;
		int j = 0;
		// Null or input of 12 bytes or fewer leaves every field unchanged.
		if((recData != null)&&(recData.length > 12)){
			version = recData[0];
			cmd_type = recData[1];
			flags = recData[2];
			port = recData[3];
			// ビッグエンディアンで結合（下位バイトは符号なしとして扱う）
			ack_number = (short)((((short)recData[4])<<8) + (recData[5] & 0xFF));
			seq_number = (short)((((short)recData[6])<<8) + (recData[7] & 0xFF));
			id_number = (recData[8]<<24) + ((recData[9] & 0xFF)<<16) + ((recData[10] & 0xFF)<<8) + (recData[11] & 0xFF);
			npaData = new byte[recData.length - 12];
			for(i = 12,j = 0; i < recData.length; i++,j++){
				npaData[j] = recData[i];
			}
		}
	}
}

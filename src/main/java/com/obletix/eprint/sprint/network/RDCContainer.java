/*
 * Decodes a tree of typed items from a byte buffer whose header states how many bytes each field
 * takes. startParse checks a two-byte marker and reads five single-digit widths from a 34-byte
 * text header. setData then reads an id and a type, and for each type reads either a child count
 * followed by children parsed recursively with the same widths, or a length-prefixed integer,
 * string or byte array. readElementData follows a path of item ids through the tree, and
 * displayAllContainer logs it.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;

import java.util.ArrayList;
import java.util.Arrays;

class RDCContainer {
	static final int ITEM_TYPE_CONTAINER = 0;
	static final int ITEM_TYPE_INTEGER = 1;
	static final int ITEM_TYPE_STRING = 2;
	static final int ITEM_TYPE_BYTEARRAY = 3;
	
	/**
	 * Byte widths of the id, type, child-count, container-length and data-length fields; each is
	 * 0–9 because it comes from one digit.
	 */
	int parseP_id;
	int parseP_dt;
	int parseC_ne;
	int parseC_ld;
	int parseD_ne;
	
	int item_id;
	int item_type;
	int element_num;
	int length_follow;
	int element_length;
	
	ArrayList<ElementData> element_data;
	
	public RDCContainer(){
		
	}
	
	public RDCContainer(int p_id,int p_dt, int c_ne, int c_ld, int d_ne){
		parseP_id = p_id; 
		parseP_dt = p_dt; 
		parseC_ne = c_ne; 
		parseC_ld = c_ld; 
		parseD_ne = d_ne; 
	}
	
	public int startParse(byte data[]){
		int ret = -1;
		
		// The buffer must start with 0x00 0x01; otherwise -1 is returned without parsing.
		if(data[0] != 0x00 || data[1] != 0x01){
			return -1; 
		}
		
		// Header text is bytes 2–35, so its index 5 is buffer byte 7.
		byte pData[] = Arrays.copyOfRange(data, 2, 36); 
		String pStr = new String(pData);
		
		parseP_id = Integer.parseInt(pStr.substring(5,6));
		parseP_dt = Integer.parseInt(pStr.substring(10,11));
		parseC_ne = Integer.parseInt(pStr.substring(17,18));
		parseC_ld = Integer.parseInt(pStr.substring(22,23));
		parseD_ne = Integer.parseInt(pStr.substring(29,30));
		
		// Items start at byte 36, right after the header.
		byte subData[] = Arrays.copyOfRange(data, 36, data.length); 
		
		ret = setData(subData);
		
		return ret;
	}
	
	/**
	 * Returns how many bytes this item occupied so that a parent can advance past it. It returns 0
	 * for empty input, an unknown type or a short integer field.
	 */
	public int setData(byte data[]){
		
		element_data = new ArrayList<ElementData>(); 
		int dataPt = 0;
		if(data.length == 0){
			return 0; 
		} 
		
		int tmp = 0; 

		for(int i = 0; i < parseP_id; i++){
			// Big-endian: with width 2, bytes 0x01 0x2C give (1 << 8) + 44 = 300. In a field wider
			// than four bytes, only the last four survive in the int.
			tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
		}
		item_id = tmp;
		dataPt = dataPt + parseP_id; 
		
		tmp = 0;

		for(int i = 0; i < parseP_dt; i++){
			tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
		}
		item_type = tmp;
		dataPt = dataPt + parseP_dt; 
		 
		switch(item_type){
		case ITEM_TYPE_CONTAINER:
			
			tmp = 0;
			for(int i = 0; i < parseC_ne; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}
			element_num = tmp;
			dataPt = dataPt + parseC_ne; 
			
			tmp = 0;
			for(int i = 0; i < parseC_ld; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}
			length_follow = tmp;
			// Each child's size comes from its own setData return value, not from length_follow.
			dataPt = dataPt + parseC_ld; 
			
			int subRet = 0;
			
			for(int i = 0; i < element_num; i++){
				RDCContainer elementTmp = new RDCContainer(parseP_id,parseP_dt,parseC_ne,parseC_ld,parseD_ne);
				// Each child parses from a copy starting at the current offset, and its returned
				// size advances dataPt.
				byte subData[] = Arrays.copyOfRange(data, dataPt, data.length); 
				subRet = elementTmp.setData(subData);
				dataPt = dataPt + subRet; 
				ElementData addElement = new ElementData();
				addElement.container = elementTmp; 
				element_data.add(addElement);
				
			}
			
			break;
			
		case ITEM_TYPE_INTEGER:
			tmp = 0;
			// Input too short for the integer case returns 0 instead of throwing.
			if(data.length < dataPt + parseD_ne){
				return 0;
			}
			for(int i = 0; i < parseD_ne; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}
			element_length = tmp;
			dataPt = dataPt + parseD_ne; 
			
			tmp = 0;
			int getInt = 0;
			
			if(data.length < dataPt + element_length){
				return 0;
			}
			
			for(int i = 0 ; i < element_length; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}

			getInt = tmp;
			ElementData addElement = new ElementData();
			addElement.num = getInt; 
			element_data.add(addElement);
			dataPt = dataPt + element_length; 
			// A leaf item reports one element.
			if(element_num == 0){
				element_num = 1;
			}
			
			break;
			
		case ITEM_TYPE_STRING:
			tmp = 0;
			for(int i = 0; i < parseD_ne; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}
			element_length = tmp;
			dataPt = dataPt + parseD_ne; 
			
			// copyOfRange pads with zeros when the declared length runs past the buffer.
			byte subData[] = Arrays.copyOfRange(data, dataPt, dataPt + element_length ); 
			String dataStr = new String(subData);
			
			ElementData addElement2 = new ElementData();
			addElement2.strings = dataStr; 
			element_data.add(addElement2);
			dataPt = dataPt + element_length; 
			if(element_num == 0){
				element_num = 1;
			}
			
			break;
			
		case ITEM_TYPE_BYTEARRAY:
			tmp = 0;
			for(int i = 0; i < parseD_ne; i++){
				tmp = (tmp << 8) + (data[i + dataPt]& 0xFF);
			}
			element_length = tmp;
			dataPt = dataPt + parseD_ne; 
			
			ElementData addElement3 = new ElementData();
			addElement3.bytes = Arrays.copyOfRange(data, dataPt, dataPt + element_length ); 
			element_data.add(addElement3);
			dataPt = dataPt + element_length; 
			if(element_num == 0){
				element_num = 1;
			}
			
			break;
			
		default:
			LogPrintF.d("RDC Parser", "item type Error!! : " + item_type);
			//Container error !
			return 0;
		}
		
		return dataPt;
	}
	
	public void displayAllContainer(){

		LogPrintF.d("RDC Parser", "Display Container Data");
		LogPrintF.d("RDC Parser", " Parse String : P{[ID:" + parseP_id + ",DT:" + parseP_dt + "]}C{[NE:" + parseC_ne + ",LD:" + parseC_ld + "]}D{[NE:" + parseD_ne + ",DA}");
		
		displayContainerData(this);
	}
	
	/**
	 * Logs recursively; a container's own line is logged again before each of its children.
	 */
	public void displayContainerData(RDCContainer cont){
		
		switch(cont.item_type){
		case ITEM_TYPE_CONTAINER:
			for(int i = 0; i < cont.element_data.size(); i++){
				LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : Container");
				displayContainerData(cont.element_data.get(i).container);
			}
			break;
		case ITEM_TYPE_INTEGER:
			LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : " + cont.element_data.get(0).num);
			break;
		case ITEM_TYPE_STRING:
			LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : " + cont.element_data.get(0).strings);
			break;
		case ITEM_TYPE_BYTEARRAY:
			LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : " + cont.element_data.get(0).bytes);
			break;
		default:
			LogPrintF.d("RDC display", "id : " + cont.item_id + ", type not found : " + cont.item_type);
			break;

		}
		
	}

	/**
	 * Follows itemIdList as a path. The first id must equal cont.item_id, and the remaining ids
	 * are searched in its children in order, returning the first match's element_data. Example:
	 * {1,5} on container 1 returns the data of its first child with id 5. A leaf that matches the
	 * first id returns its own data even when more ids remain. The result is null for an empty
	 * path, a path starting with 0, or no match.
	 */
	public ArrayList<ElementData> readElementData(int itemIdList[],final RDCContainer cont){

		int itemIdLength = itemIdList.length;
		ArrayList<ElementData> retData = null;

		if(cont == null){
			return retData;
		}

		if(itemIdLength == 0){
			return retData; 
		}
		
		if(itemIdList[0] == 0){
			return retData;
		}

		if(itemIdList[0] == cont.item_id){
			if(itemIdList.length == 1){
				LogPrintF.d("RDC Parser", "ret element");
				//Ret element
				return cont.element_data;
			}
			else{
				//Parse element 

				switch(cont.item_type){
				case ITEM_TYPE_CONTAINER:
					for(int i = 0; i < cont.element_data.size(); i++){
						int tmpItem[] = Arrays.copyOfRange(itemIdList, 1, itemIdList.length);
						retData = readElementData(tmpItem,cont.element_data.get(i).container);
						if(retData != null){
							return retData;
						}
					}
					break;
				case ITEM_TYPE_INTEGER:
				case ITEM_TYPE_STRING:
				case ITEM_TYPE_BYTEARRAY:
					return cont.element_data;
				}
			}
		}
		return retData;
	}
}

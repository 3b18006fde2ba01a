package com.telbeza.testzapp.repository.service;

import java.util.ArrayList;

/**
 * 
 * Queue which holds the downloading items 
 *
 */
public class DownloadQueue 
{
	/**
	 * Access is not synchronized in size, unlike the other methods.
	 */
	private ArrayList<DownloadEntity> list = null;
	
	public DownloadQueue()
	{
		list = new ArrayList<DownloadEntity>();
	}
	
	/***
	 * Inserts a DownloadEntity at the end of the queue; always returns false
	 * @param edition
	 */
	public synchronized boolean enQueue(DownloadEntity edition)
	{
		boolean flag	=	false;
		try
		{
			// The return value is always false, even when the add succeeds.
			list.add(edition);
		}
		catch(Exception ex)
		{
			/***
			 * NOthing is to be done now
			 */
		}
		return flag;
	}
	
	/**
	 * Removes the head of the list
	 * @return
	 */
	public synchronized DownloadEntity deQueue()
	{
		// An empty queue returns null instead of throwing.
		DownloadEntity entity	=	null;
		try
		{
			entity	=	list.get(0);
			list.remove(0);
		}
		catch(Exception ex)
		{
			/***
			 * Nothing to do here
			 */
		}
		
		return entity;
	}
	
	/***
	 * Gets the head but doesn't removes it
	 * @return
	 */
	public synchronized DownloadEntity head()
	{
		// Returns null when the queue is empty.
		DownloadEntity entity	=	null;
		try
		{
			entity	=	list.get(0);
		}
		catch(Exception ex)
		{
			/***
			 * Nothing to do here
			 */
		}
		
		return entity;
	}
	
	/***
	 * Creates a copy of the queue
	 * @return 
	 * 
	 */
	public synchronized ArrayList<DownloadEntity> getQueueCopy()
	{
		return new ArrayList<DownloadEntity>(list);
	}
	
	/***
	 * Returns number of elements in the queue
	 * @return
	 */
	public int size()
	{
		int size = 0;
		
		try
		{
			size	=	list.size();
		}
		catch(Exception ex)
		{
			/**
			 * Nothing to do here
			 */
		}
		
		return size;
	}
	
	/***
	 * Checks whether an element is present
	 * @param entity
	 * @return
	 */
	public synchronized boolean contains(DownloadEntity entity)
	{
		boolean flag	=	false;
		try
		{
			// Matching uses DownloadEntity.equals, which compares trackid.
			flag	=	list.contains(entity);
		}
		catch(Exception ex)
		{
			/***
			 * No exception expected
			 */
		}
		
		return flag;
	}
	
	public synchronized void removeDownload(DownloadEntity entity)
	{
		// Removes only the first entity with a matching trackid.
		list.remove(entity);
	}
	
	/***
	 * Clears the queue
	 */
	public synchronized void clear()
	{
		list.clear();
	}
}

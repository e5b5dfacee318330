/*
 * Converts each metric map into a plain map of strings, floats and integer lists, keeping records
 * until a limit is reached. After that, adds are ignored until reset clears the list and restores
 * the default limit of ten.
 */
package com.zenmebex.internal

// Collects converted metric maps until the limit is reached.
internal class MetricsCollector{

    private val records: MutableList<Map<String, Any?>> = ArrayList()
    private var full = false
    private var maxRecords : Int = 10

    /**
     * Returns the live backing list, so later adds appear through it.
     */
    fun records() : List<Map<String, Any?>>{
        return records
    }
    /**
     * Leaves the full flag set, so raising the limit after it was reached changes nothing before
     * reset.
     */
    fun setLimit(limit:Int){
        maxRecords = limit
    }

    private fun canAdd() : Boolean{
       return if(!full && (records.size < maxRecords)) true
       else false
    }

    fun reset(){
        records.clear()
        maxRecords = 10
        full = false
    }

    fun add(metrics: Map<String, ParcelableValue>){
       if(canAdd()){
           val record = mutableMapOf<String, Any?>()
           metrics.forEach{ (name, metric) ->
               record[name] = when(metric){
                   is ParcelableValue.Label -> metric.value
                   is ParcelableValue.FloatValue -> metric.value
                   is ParcelableValue.IntQuad -> listOf(metric.first, metric.second, metric.third, metric.fourth)
                   is ParcelableValue.IntArrays -> metric.arrays.map{ it.toList() }
               }
           }
           records.add(record)
           // With a limit of ten, the tenth add sets full.
           if(records.size >= maxRecords){
               full = true
           }
       }
    }



}

/** One metric as [MetricsCollector.add] stores it. */
sealed class MetricValue {
    class FilterOptions(val value: Any?) : MetricValue()
    class PlainValue(val value: Any?) : MetricValue()
    class BestShots(val left: Float, val top: Float, val right: Float, val bottom: Float) : MetricValue()
    class PreviewAnalysisParams(val rows: List<FloatArray>) : MetricValue()
}

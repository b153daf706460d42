(ns dynamic-critical-path.core-test
  (:require [clojure.test :refer [deftest is]]
            [dynamic-critical-path.core :refer [-main schedule]]))

(deftest example-through-galsator-main
  (is (= "a 0 0 2\nb 1 0 4\nc 1 5 6\nd 1 6 10\nf 1 10 12\ne 2 5 10\nlength 12\n"
         (with-out-str (galsator.core/main (into-array String ["example.edn"]))))))

(deftest task-fills-idle-gap
  (is (= [[:a 0 0 2] [:c 1 0 4] [:d 0 5 10] [:e 0 2 3] [:b 2 0 4]]
         (schedule {:tasks {:a 2 :b 4 :c 4 :d 5 :e 1} :edges {[:a :d] 5 [:a :e] 4 [:c :d] 1}}))))

(deftest error-paths
  (is (= "usage: galsator.core GRAPH.edn\n" (with-out-str (-main))))
  (is (thrown-with-msg? Exception #"the graph has a cycle"
                        (schedule {:tasks {:x 1 :a 1 :b 1} :edges {[:a :b] 1 [:b :a] 1}}))))

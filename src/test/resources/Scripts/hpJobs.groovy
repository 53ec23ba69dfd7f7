println "a=$a"
